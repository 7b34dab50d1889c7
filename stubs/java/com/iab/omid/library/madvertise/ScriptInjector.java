// Stand-in for the IAB Open Measurement SDK's script injector: puts the script into the page's head.
package com.iab.omid.library.madvertise;

public final class ScriptInjector {

    /**
     * The script goes right after the opening head tag, else after the opening html tag, else in
     * front of the page.
     */
    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        String lower = html.toLowerCase();
        for (String opening : new String[]{"<head", "<html"}) {
            int start = lower.indexOf(opening);
            if (start >= 0) {
                int end = html.indexOf('>', start);
                if (end >= 0) {
                    return html.substring(0, end + 1) + tag + html.substring(end + 1);
                }
            }
        }
        return tag + html;
    }
}
