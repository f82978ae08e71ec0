package com.zaltatro.framework.share.helper;

import android.text.TextUtils;

/**
 * Fills a share text template from the config (listen.templateparam.*, the countersign and Sina
 * share texts): "[name]" becomes the shared item's name and "[url]" its link, in the square
 * bracket form of the other templateparam texts ("[comments_count]"). Without a template the text
 * is the name followed by the link.
 */
public class ShareTemplateFormatter {

    public static String formatTemplate(String template, String name, String link) {
        String safeName = name == null ? "" : name;
        String safeLink = link == null ? "" : link;
        if (TextUtils.isEmpty(template)) {
            return safeName + safeLink;
        }
        return template.replace("[name]", safeName).replace("[url]", safeLink);
    }
}
