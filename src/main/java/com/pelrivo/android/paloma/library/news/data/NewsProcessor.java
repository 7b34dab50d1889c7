/*
 * Gives DataProcessor a factory that turns a generic BaseDataObject into a NewsDataObject.
 */
package com.pelrivo.android.paloma.library.news.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;

public class NewsProcessor extends DataProcessor<NewsDataObject> {

	@Override
	public NewsDataObject createSpecificBDO(BaseDataObject toClone) {
		return new NewsDataObject(toClone);
	}

}
