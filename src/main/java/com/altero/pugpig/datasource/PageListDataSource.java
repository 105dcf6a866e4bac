/*
 * The constructor decodes the bytes as UTF-8 JSON and keeps its "pages" array as a list of
 * Dictionary. Each accessor indexes that list by page number, from 0 to numberOfPages() - 1. A
 * number outside that range throws IndexOutOfBoundsException.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.Dictionary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A downloaded edition's page list: each page's title, summary, section and audio URL. Audio URLs
 * are resolved against the URL the list came from.
 */
public class PageListDataSource implements DocumentExtendedDataSource {
    private final ArrayList<Dictionary> pages;
    private final URL baseURL;

    @SuppressWarnings("unchecked")
    public PageListDataSource(byte[] data, URL baseURL) throws JSONException, UnsupportedEncodingException {
        // Throws JSONException when the bytes are not a JSON object.
        pages = (ArrayList<Dictionary>) Dictionary.dictionaryWithJSONObject(new JSONObject(new String(data, "UTF-8"))).objectForKey("pages");
        this.baseURL = baseURL;
    }

    @Override
    public int numberOfPages() {
        return pages.size();
    }

    @Override
    public String titleForPageNumber(int pageNumber) {
        return pages.get(pageNumber).stringForKey("title");
    }

    @Override
    public String summaryForPageNumber(int pageNumber) {
        return pages.get(pageNumber).stringForKey("summary");
    }

    public String sectionForPageNumber(int pageNumber) {
        return pages.get(pageNumber).stringForKey("section");
    }

    /**
     * Null for a page without audio.
     */
    public String audioURLForPageNumber(int pageNumber) {
        String audio = pages.get(pageNumber).stringForKey("audio");
        try {
            // A relative audio value resolves against the list's URL; for example, "a/1.mp3" with
            // base ".../e1/pages.json" gives ".../e1/a/1.mp3". An absolute value is kept as it is,
            // and a malformed one gives null.
            return audio == null ? null : new URL(baseURL, audio).toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
