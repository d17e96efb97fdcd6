/*
 * Fills {name} placeholders of a URI template from a map, so one stored template yields many
 * concrete URIs.
 */
package com.quadarix.core;

import android.net.Uri;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URI template with {name} placeholders; generate fills them from a map, URL-encoding each value.
 * Placeholders with no value are dropped.
 */
public class MPUriTemplate {
    /**
     * Matches a brace pair around one or more characters other than a closing brace; group 1 is
     * the name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
    private String template;

    public MPUriTemplate() {
    }

    public MPUriTemplate(String template) {
        this.template = template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public String generate(Map<String, ?> values) {
        // A template that was never set generates null.
        if (template == null) return null;
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = values == null ? null : values.get(m.group(1));
            // Values are URI-encoded with commas kept literal, then quoted so a $ or backslash is
            // not taken as a group reference. For example {q} with "a b,c" becomes a%20b,c.
            m.appendReplacement(sb, v == null ? "" : Matcher.quoteReplacement(Uri.encode(String.valueOf(v), ",")));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
