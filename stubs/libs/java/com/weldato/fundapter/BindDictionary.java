// Stand-in for the FunDapter library (not served by any registry): the fields a FunDapter binds in each row.
package com.weldato.fundapter;

import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindDictionary<T> {

    final Map<Integer, StringExtractor<T>> stringFields = new LinkedHashMap<Integer, StringExtractor<T>>();
    final Map<Integer, StringExtractor<T>> imageFields = new LinkedHashMap<Integer, StringExtractor<T>>();
    final Map<Integer, DynamicImageLoader> imageLoaders = new LinkedHashMap<Integer, DynamicImageLoader>();

    public void addStringField(int viewId, StringExtractor<T> extractor) {
        stringFields.put(viewId, extractor);
    }

    public void addDynamicImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
        imageFields.put(viewId, urlExtractor);
        imageLoaders.put(viewId, loader);
    }
}
