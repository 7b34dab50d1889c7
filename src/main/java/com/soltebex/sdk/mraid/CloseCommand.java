/*
 * Command that asks the web view's controller to close the ad; it reads none of its parameters.
 */
package com.soltebex.sdk.mraid;

import java.util.Map;

class CloseCommand extends MraidCommand {
    CloseCommand(Map<String, String> params, MraidWebView view) {
        super(params, view);
    }

    @Override
    void execute() {
        webView.getController().close();
    }
}
