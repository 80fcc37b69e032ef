/*
 * Turns a social item into a link and opens it. getSocialUrl picks a format pattern by the item's
 * numeric id. openSocialItem fills that pattern's single placeholder with the item's tmpValue and
 * hands the result to whatever activity handles a view intent. validateEmail checks an address
 * against the platform's email pattern.
 */
package com.calbevel.facedate.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.calbevel.facedate.domain.SocialItem;

public class SocialUtils {

    /**
     * @return the profile link of the item's network, with one %s for the name or id
     */
    public static String getSocialUrl(SocialItem socialItem) {
        switch (socialItem.getId()) {
            case 1:
                return "https://www.facebook.com/%s";
            case 2:
                return "https://twitter.com/%s";
            case 3:
                return "https://plus.google.com/%s";
            case 4:
                return "https://www.linkedin.com/in/%s";
            case 5:
                return "https://instagram.com/%s";
            case 6:
                return "https://www.pinterest.com/%s";
            case 7:
                return "https://foursquare.com/%s";
            case 8:
                return "http://www.hi5.com/%s";
            case 9:
                return "http://weibo.com/%s";
            case 12:
                return "https://www.flickr.com/people/%s";
            case 13:
                return "http://badoo.com/%s";
            case 14:
                return "https://myspace.com/%s";
            case 15:
                return "http://www.odnoklassniki.ru/profile/%s";
            case 16:
                return "https://vk.com/%s";
            case 18:
                return "http://%s.tumblr.com";
            case 19:
                return "https://path.com/p/%s";
            case 20:
                return "http://grooveshark.com/#!/%s";
            case 21:
                return "https://open.spotify.com/user/%s";
            case 22:
                return "https://about.me/%s";
            case 23:
                return "http://www.bebo.com/%s";
            case 24:
                return "https://vine.co/u/%s";
            case 26:
                return "http://%s.livejournal.com";
            case 27:
                return "http://%s.wordpress.com";
            case 28:
                return "http://www.last.fm/user/%s";
            case 29:
                return "mailto:%s";
            // Ids without a case of their own, such as 10, 11, 17 or 25, get the bare placeholder,
            // so the value itself becomes the link.
            default:
                return "%s";
        }
    }

    /**
     * Opens the profile link for the item's tmpValue.
     */
    public static void openSocialItem(Activity activity, SocialItem socialItem) {
        // String.format replaces %s with tmpValue; a null tmpValue becomes the text "null".
        String url = String.format(getSocialUrl(socialItem), socialItem.getTmpValue());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean validateEmail(String email) {
        // isEmpty catches both null and "" before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
