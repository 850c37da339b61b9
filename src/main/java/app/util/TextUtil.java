/*
 * String helpers for UI text: they turn "[tel:...]" markers into tappable phone links, show lines
 * as a bullet list, check e-mail syntax, compare strings without case and test for blank strings.
 * RestClient uses linkifyPhones for the message of its server error dialog.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.common.util.DimensionUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.gov.HomeOffice.ho1.R;

public class TextUtil {

    public static final Logger logger = Logger.getInstance();

    /**
     * Works in two passes. First each "[tel:NUMBER]" marker (digits, "+", brackets and spaces) is
     * replaced by its bare number, which is kept in a list. Then the text is rendered as HTML, and
     * each kept number is found literally in the result and covered by a ClickableSpan. For
     * example, "Call [tel:+12 345] now" shows "Call +12 345 now" with "+12 345" clickable.
     */
    public static Spannable linkifyPhones(String text, Activity activity) {
        String patternPhone = "(\\[tel:)([+0-9() ]*)(\\])";
        Spannable spannable;
        Matcher matcher = Pattern.compile(patternPhone).matcher(text);
        ArrayList<String> phoneMatches = new ArrayList<>();
        while (matcher.find()) {
            String textToReplace = matcher.group();
            String strippedText = textToReplace.replace("[tel:", "").replace("]", "");
            phoneMatches.add(strippedText);
            text = text.replace(textToReplace, strippedText);
        }
        spannable = new SpannableString(Html.fromHtml(text));

        for (String phone : phoneMatches) {
            // Pattern.LITERAL stops "+" and brackets in the number from being read as regex
            // syntax.
            Matcher matcher2 = Pattern.compile(phone, Pattern.LITERAL).matcher(spannable);
            matcher2.find();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Without the CALL_PHONE permission a tap only requests it, with request code
                    // 203, and the user must tap again once it is granted.
                    if (ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // You need to ask the user to allow this permission!
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 203);
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // Every character except digits, "+" and whitespace is removed before
                        // dialing, so "+12 (0)345" dials "+12 0345".
                        intent.setData(Uri.parse("tel:" + phone.replaceAll("[^\\d+\\s]", "")));
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannable;
    }

    /**
     * The first line is kept as a heading without a bullet. Each later line gets a BulletSpan with
     * a 20px gap, and every line, the last included, is followed by "\n". Text without a newline
     * comes back as itself plus "\n".
     */
    public static Spannable toBulletList(String text, Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String[] arrText = text.split("\n");
        spannableStringBuilder.append(arrText[0]);
        spannableStringBuilder.append("\n");
        for (int i = 1; i < arrText.length; i++) {

            SpannableString spannableString = new SpannableString(arrText[i]);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later the bullet also uses the textcolor resource, and this
                // value, 2dp converted to pixels, is passed as the bullet radius.
                int margin = DimensionUtils.dpToPx(context, 2.0F);
                spannableString.setSpan(new BulletSpan(20, ContextCompat.getColor(context, R.color.textcolor), margin), 0, arrText[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new BulletSpan(20), 0, arrText[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(spannableString);
            spannableStringBuilder.append("\n");
        }

        return spannableStringBuilder;
    }

    public static boolean isValidEmail(CharSequence email) {
        Pattern compile = Pattern.compile("[0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\\-._]+");
        String inputString = email.toString();

        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            int index = inputString.indexOf('@');
            String pre = inputString.toString().substring(0, index);
            return !pre.endsWith(".") && !pre.startsWith(".") && !pre.contains("..") && compile.matcher(pre).matches();
        }

        return false;

    }

    /**
     * Both sides are lower-cased in the default locale and trimmed before comparing, so " ABC"
     * equals "abc ".
     */
    public static boolean isSameIgnoreCase(CharSequence username, CharSequence dvaId) {
        return username.toString().toLowerCase().trim().equals(dvaId.toString().toLowerCase().trim());
    }

    /**
     * A null string and a string of only whitespace both count as blank.
     */
    public static boolean isBlank(String stringToCheck) {
        try {
            if (stringToCheck == null) {
                return true;
            }
            return stringToCheck.trim().isEmpty();
        } catch (Exception e) {
            logger.logException("WRStringUtil", "Error checking string of " + stringToCheck,e);
            return false;
        }
    }
}
