package com.beldarix.beldarix2015.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers shared by the screens: units, resources by name, role and vote colours, strings, files. */
public class Utils {
    private static final String TAG = "Utils";

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The id of a resource given by name, e.g. ("id", "calciatore_H_bonus_icon_3") or ("drawable", "drawable/bonus_7"); 0 when there is none. */
    public static int getIDFromString(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A drawable by name ("drawable/img_scheda_club_12"), or null when the app has none by that name. */
    public static Drawable loadDrawable(Context context, String name) {
        return loadDrawable(context, getIDFromString(context, "drawable", name));
    }

    public static Drawable loadDrawable(Context context, int resId) {
        if (resId == 0)
            return null;
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // ---- roles: 1 portiere, 2 difensore, 3 centrocampista, 4 attaccante

    public static int getColorIDByRole(int ruolo) {
        switch (ruolo) {
            case 1: return R.color.color_P;
            case 2: return R.color.color_D;
            case 3: return R.color.color_C;
            case 4: return R.color.color_A;
        }
        return R.color.grey;
    }

    /** The role-coloured shape drawn behind a player's avatar; 0 (no background) for an unknown role. */
    public static int getResourceIDByRole(int ruolo) {
        switch (ruolo) {
            case 1: return R.drawable.id_ruolo_1_c;
            case 2: return R.drawable.id_ruolo_2_c;
            case 3: return R.drawable.id_ruolo_3_c;
            case 4: return R.drawable.id_ruolo_4_c;
        }
        return 0;
    }

    private static final int[] RUOLO_RADIO_IDS = {R.id.pl_ruolo_1, R.id.pl_ruolo_2, R.id.pl_ruolo_3, R.id.pl_ruolo_4};

    /** The radio button of a role in the custom-role dialog (dialog_schede_cal_ruolo). */
    public static int getRadioIDByRole(int ruolo) {
        return ruolo >= 1 && ruolo <= 4 ? RUOLO_RADIO_IDS[ruolo - 1] : View.NO_ID;
    }

    /** The role of a checked radio button, 0 when none of the role buttons is checked. */
    public static int getRoleByRadioID(int radioId) {
        for (int i = 0; i < RUOLO_RADIO_IDS.length; i++)
            if (RUOLO_RADIO_IDS[i] == radioId)
                return i + 1;
        return 0;
    }

    /** Ids of the players moved into role ruolo by a custom role, comma-separated (for an SQL IN list). */
    public static String getRuoloCustomIncludeIds(int ruolo, Integer[][] ruoloCustomIDs) {
        if (ruoloCustomIDs == null || ruolo < 0 || ruolo >= ruoloCustomIDs.length)
            return "";
        return joinStringArray(ruoloCustomIDs[ruolo], ",");
    }

    /** Ids of the players moved by a custom role into any role other than ruolo, comma-separated. */
    public static String getRuoloCustomExcludeIds(int ruolo, Integer[][] ruoloCustomIDs) {
        StringBuilder sb = new StringBuilder();
        if (ruoloCustomIDs == null)
            return "";
        for (int r = 0; r < ruoloCustomIDs.length; r++) {
            if (r == ruolo || ruoloCustomIDs[r] == null || ruoloCustomIDs[r].length == 0)
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(joinStringArray(ruoloCustomIDs[r], ","));
        }
        return sb.toString();
    }

    // ---- votes and standings

    /**
     * A vote as shown on the pitch: "6", "6,5", "7,25". With piuMeno a projected vote is shown as
     * the nearest whole vote with + or - for what is above or below it: 6.3 gives "6+", 5.8 "6-".
     */
    public static CharSequence getVoto(double voto, boolean piuMeno) {
        if (piuMeno) {
            long k = Math.round(voto);
            double diff = voto - k;
            return k + (diff > 0.1 ? "+" : diff < -0.1 ? "-" : "");
        }
        double rounded = Math.round(voto * 100) / 100.0;
        if (rounded == Math.rint(rounded))
            return String.valueOf((long) rounded);
        return String.valueOf(rounded).replace('.', ',');
    }

    /**
     * Colour of a vote against the sufficiency threshold (6, or the league's votoPolitico): the
     * vote's badge is green above it, red below it and grey on it (text=false); the text on the
     * badge is white, dark on the grey badge (text=true).
     */
    public static int getVotoColor(double voto, double soglia, boolean text) {
        if (voto > soglia)
            return text ? R.color.white : R.color.voto_green;
        if (voto < soglia)
            return text ? R.color.white : R.color.voto_red;
        return text ? R.color.fp_navy_scuro : R.color.greyLight;
    }

    /** The pulsing Lottie animation (raw) shown on a live projected vote, coloured as getVotoColor. */
    public static int getVotoPulseColor(double voto, double soglia) {
        if (voto > soglia)
            return R.raw.voto_pulse_green;
        if (voto < soglia)
            return R.raw.voto_pulse_red;
        return R.raw.voto_pulse_grey;
    }

    /** Podium colour of a standings position, as on the final podium: gold, silver, bronze; slate from the 4th place. */
    public static int getPosColor(int pos) {
        switch (pos) {
            case 1: return R.color.accent;
            case 2: return R.color.greyish;
            case 3: return R.color.orange;
        }
        return R.color.slate;
    }

    /**
     * The arrow showing how a team's position changed since the last round: posChange 1 up, 3 down,
     * anything else unchanged, which shows a dash only when showSame (the list rows) and nothing on
     * the podium.
     */
    public static int getPosTick(int posChange, boolean showSame) {
        if (posChange == 1)
            return R.drawable.pos_tick_up;
        if (posChange == 3)
            return R.drawable.pos_tick_down;
        return showSame ? R.drawable.pos_tick_same : 0;
    }

    /** Text colour of a difference (goals, fantasy points): white on a coloured badge, dark for 0. */
    public static int getTextColorFromValue(double value) {
        return value == 0 ? R.color.greyDark : R.color.white;
    }

    /** Badge of a difference: green when positive, red when negative, none for 0. */
    public static int getBgShapeFromValue(double value) {
        if (value > 0)
            return R.drawable.rounded_shape_filled_avocado;
        if (value < 0)
            return R.drawable.rounded_shape_filled_red;
        return 0;
    }

    // ---- strings

    /** Three-letter club abbreviation, e.g. "Juventus" gives "JUV". */
    public static String getShortName(CharSequence name) {
        if (name == null)
            return "";
        String s = name.toString().trim();
        return (s.length() > 3 ? s.substring(0, 3) : s).toUpperCase(Locale.ITALIAN);
    }

    public static String joinStringArray(Integer[] values, String separator) {
        if (values == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String joinStringArray(int[] values, String separator) {
        if (values == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String getEditTextValue(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /** HMAC-SHA256 of data as lower-case hex, or null without a secret. */
    public static String getHmacSHA256(String data, String secret) {
        if (secret == null || secret.length() == 0)
            return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The secret the purchase updates are signed with is not part of this checkout. Without it the
     * update goes out unsigned and the server keeps the purchase unpaid.
     */
    public static String getSecret() {
        return null;
    }

    // ---- views and system

    /** Tints the compound drawables (icons beside the text) of a TextView with a colour resource. */
    public static void setTextViewDrawableColor(TextView textView, int colorRes, Context context) {
        int color = ContextCompat.getColor(context, colorRes);
        for (Drawable d : textView.getCompoundDrawablesRelative())
            if (d != null)
                d.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        for (Drawable d : textView.getCompoundDrawables())
            if (d != null)
                d.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /** Background tint of a button: color normally, pressedColor while pressed. */
    public static void setButtonTint(Button button, int color, int pressedColor) {
        ColorStateList list = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, color});
        ViewCompat.setBackgroundTintList(button, list);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Opens an installed app, or its page in the store when it is not installed. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(context.getPackageManager()) == null)
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openApp " + packageName + ": " + e);
        }
    }

    // ---- cache files: <cacheDir>/<folder>/<key>

    public static void cleanCacheDir(Context context, String folder) {
        deleteRecursive(new File(context.getCacheDir(), folder));
    }

    public static void cleanCacheFile(Context context, String folder, String key) {
        new File(new File(context.getCacheDir(), folder), key).delete();
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        file.delete();
    }

    public static class Array {
        public static Double calculateAverage(List<Double> values) {
            if (values == null || values.isEmpty())
                return 0.0;
            double sum = 0;
            for (Double v : values)
                sum += v;
            return sum / values.size();
        }
    }

    public static class DateTime {
        /** A server timestamp (seconds) in the given pattern, Italian names: "EEE. dd MMM - HH:mm" gives "sab. 14 set - 15:00". */
        public static CharSequence formatDate(long tsSeconds, String pattern) {
            return new SimpleDateFormat(pattern, Locale.ITALIAN).format(new Date(tsSeconds * 1000L));
        }

        public static CharSequence getDate(long tsSeconds) {
            return getDate(new Date(tsSeconds * 1000L));
        }

        public static CharSequence getDate(Date date) {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(date);
        }

        public static CharSequence getDateFull(Date date) {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN).format(date);
        }

        /** Time left as hours, minutes and seconds: 5400 gives "01:30:00". */
        public static CharSequence countDown(long seconds) {
            if (seconds < 0)
                seconds = 0;
            return String.format(Locale.ITALIAN, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }

        /** Whole minutes since a timestamp in seconds. */
        public static long minutesSpent(long tsSeconds) {
            return (System.currentTimeMillis() / 1000L - tsSeconds) / 60;
        }

        /** How long ago a timestamp (seconds) was: "adesso", "5 minuti fa", "2 ore fa", "ieri", "3 giorni fa", then the date. */
        public static String prettyDate(long tsSeconds) {
            long diff = System.currentTimeMillis() / 1000L - tsSeconds;
            if (diff < 60)
                return "adesso";
            if (diff < 3600)
                return diff / 60 == 1 ? "1 minuto fa" : (diff / 60) + " minuti fa";
            if (diff < 86400)
                return diff / 3600 == 1 ? "1 ora fa" : (diff / 3600) + " ore fa";
            if (diff < 2 * 86400)
                return "ieri";
            if (diff < 7 * 86400)
                return (diff / 86400) + " giorni fa";
            return getDate(tsSeconds).toString();
        }
    }

    public static class JSON {
        public static int[] JSONArrayToIntArray(JSONArray array) {
            if (array == null)
                return new int[0];
            int[] ret = new int[array.length()];
            for (int i = 0; i < ret.length; i++)
                ret[i] = array.optInt(i);
            return ret;
        }

        /** The entries of an object keyed by numbers, in numeric key order; null when a key is not a number. */
        public static Map<Integer, JSONObject> sortJSONObject(JSONObject object) {
            if (object == null)
                return null;
            TreeMap<Integer, JSONObject> sorted = new TreeMap<>();
            Iterator<String> keys = object.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    sorted.put(Integer.parseInt(key), object.optJSONObject(key));
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return sorted;
        }

        public static JSONObject readFromCache(Context context, String folder, String key) {
            File file = new File(new File(context.getCacheDir(), folder), key);
            if (!file.exists())
                return null;
            try {
                return new JSONObject(readFile(file));
            } catch (Exception e) {
                return null;
            }
        }

        public static void writeToCache(Context context, String folder, String key, JSONObject object) {
            File dir = new File(context.getCacheDir(), folder);
            dir.mkdirs();
            writeToFile(new File(dir, key), object);
        }

        public static void writeToFile(File file, JSONObject object) {
            if (object == null)
                return;
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    os.write(object.toString().getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "writeToFile " + file + ": " + e);
            }
        }

        private static String readFile(File file) throws IOException {
            InputStream is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1)
                    out.write(buf, 0, n);
            } finally {
                is.close();
            }
            return out.toString("UTF-8");
        }

        /**
         * The user's in-app purchases as kept in the session: each entry of the server's inApps
         * object (e.g. "no-ads": 1) becomes one string, "key=value" encrypted with a key made from
         * the user id (AES-GCM, random IV, Base64). A set written for one user reads back as
         * nothing for another.
         */
        public static Set<String> JSONObjectToEncryptedStringSet(JSONObject object, String userId) {
            Set<String> set = new HashSet<>();
            if (object == null)
                return set;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String enc = encrypt(key + "=" + object.opt(key), userId);
                if (enc != null)
                    set.add(enc);
            }
            return set;
        }

        /** Reads back a set made by JSONObjectToEncryptedStringSet; entries that don't decrypt with this user id are left out. */
        public static JSONObject EncryptedStringSetToJSONObject(Set<String> set, String userId) {
            JSONObject object = new JSONObject();
            if (set == null)
                return object;
            for (String s : set) {
                String plain = decrypt(s, userId);
                int eq = plain != null ? plain.lastIndexOf('=') : -1;
                if (eq <= 0)
                    continue;
                String value = plain.substring(eq + 1);
                try {
                    object.put(plain.substring(0, eq), value.matches("-?\\d+") ? Integer.parseInt(value) : value);
                } catch (Exception e) {
                    // skip
                }
            }
            return object;
        }

        private static SecretKeySpec userKey(String userId) throws Exception {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(userId).getBytes("UTF-8"));
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }

        private static String encrypt(String plain, String userId) {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, userKey(userId), new GCMParameterSpec(128, iv));
                byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
                byte[] out = new byte[iv.length + enc.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(enc, 0, out, iv.length, enc.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }
        }

        private static String decrypt(String encoded, String userId) {
            try {
                byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
                if (in.length <= 12)
                    return null;
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, userKey(userId), new GCMParameterSpec(128, in, 0, 12));
                return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class SpinnerUtils {
        /** Position of the item whose text is value, -1 when there is none. */
        public static int getIndexByValue(AppCompatSpinner spinner, String value) {
            if (spinner == null || value == null)
                return -1;
            SpinnerAdapter adapter = spinner.getAdapter();
            if (adapter == null)
                return -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item != null && value.equals(item.toString()))
                    return i;
            }
            return -1;
        }
    }

    public static class Toast {
        /** A short message at the bottom of the screen the view is in. */
        public static void show(View view, int resId) {
            if (view != null)
                show(view, view.getContext().getText(resId));
        }

        public static void show(View view, CharSequence text) {
            if (view == null)
                return;
            try {
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
            } catch (IllegalArgumentException e) {
                android.widget.Toast.makeText(view.getContext(), text, android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }

    /** The sticky own-row of the standings slides in from the bottom and out again. */
    public static class Animation {
        private static final long DURATION = 250;

        public static void init(View view) {
            view.setVisibility(View.INVISIBLE);
            view.setAlpha(0f);
        }

        public static void showIn(View view) {
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            view.setTranslationY(view.getHeight() > 0 ? view.getHeight() : dpToPx(48));
            view.animate().alpha(1f).translationY(0).setDuration(DURATION).setListener(null).start();
        }

        public static void showOut(final View view) {
            view.animate().cancel();
            view.animate().alpha(0f).translationY(view.getHeight()).setDuration(DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }

    /** Images made from views for sharing (lineups, standings). */
    public static class BitmapUtils {
        public static Bitmap createBitmapFromView(View view) {
            return createBitmapFromView(view, false, 0, 0);
        }

        /**
         * Draws a view into a bitmap. With measure the view is laid out first at width × height
         * (0 means as large as it wants), e.g. for a view that is not on screen.
         */
        public static Bitmap createBitmapFromView(View view, boolean measure, int width, int height) {
            if (view == null)
                return null;
            if (measure || view.getWidth() == 0 || view.getHeight() == 0) {
                view.measure(spec(width), spec(height));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            int w = view.getWidth(), h = view.getHeight();
            if (w <= 0 || h <= 0)
                return null;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bg = view.getBackground();
            if (bg != null)
                bg.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            return bitmap;
        }

        private static int spec(int size) {
            return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        /** The first count rows of a list adapter drawn one under the other, screen wide, on a colour. */
        public static Bitmap adapterToBitmap(Context context, ListAdapter adapter, int count, int bgColorRes) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            ViewGroup parent = new LinearLayout(context);
            Bitmap[] rows = new Bitmap[Math.min(count, adapter.getCount())];
            int height = 0;
            for (int i = 0; i < rows.length; i++) {
                View row = adapter.getView(i, null, parent);
                rows[i] = createBitmapFromView(row, true, width, 0);
                if (rows[i] != null)
                    height += rows[i].getHeight();
            }
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ContextCompat.getColor(context, bgColorRes));
            int y = 0;
            for (Bitmap row : rows) {
                if (row == null)
                    continue;
                canvas.drawBitmap(row, 0, y, null);
                y += row.getHeight();
            }
            return bitmap;
        }

        /** Two images one under the other, on white. */
        public static Bitmap combineImages(Bitmap top, Bitmap bottom) {
            if (top == null)
                return bottom;
            if (bottom == null)
                return top;
            Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                    top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(top, 0, 0, null);
            canvas.drawBitmap(bottom, 0, top.getHeight(), null);
            return bitmap;
        }

        /**
         * A band with a text added above the image (below with atBottom): padding around the text
         * (dp, vertical and horizontal), a gap (dp) between band and image, band and text colours.
         */
        public static Bitmap appendTextToImage(Context context, Bitmap image, String text, int paddingVertical,
                                               int paddingHorizontal, int gap, int bgColorRes, int textColorRes,
                                               boolean bold, boolean atBottom) {
            Paint paint = textPaint(context, 14, ContextCompat.getColor(context, textColorRes), bold);
            Paint.FontMetrics fm = paint.getFontMetrics();
            int bandHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * dpToPx(paddingVertical);
            int width = image != null ? image.getWidth() : (int) paint.measureText(text) + 2 * dpToPx(paddingHorizontal);
            int imageHeight = image != null ? image.getHeight() : 0;
            Bitmap bitmap = Bitmap.createBitmap(width, bandHeight + dpToPx(gap) + imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ContextCompat.getColor(context, bgColorRes));
            int bandTop = atBottom ? imageHeight + dpToPx(gap) : 0;
            canvas.drawText(text, dpToPx(paddingHorizontal), bandTop + dpToPx(paddingVertical) - fm.ascent, paint);
            if (image != null)
                canvas.drawBitmap(image, 0, atBottom ? 0 : bandHeight + dpToPx(gap), null);
            return bitmap;
        }

        /** The team's name as a header above the image, with padding (dp) above/below and at the side. */
        public static Bitmap appendSquadraHeader(Context context, Bitmap image, Squadra squadra, int paddingVertical, int paddingHorizontal) {
            if (image == null)
                return null;
            Paint paint = textPaint(context, 18, Color.BLACK, true);
            Paint.FontMetrics fm = paint.getFontMetrics();
            int bandHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * dpToPx(paddingVertical);
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), bandHeight + image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            String name = squadra != null && squadra.name != null ? squadra.name : "";
            canvas.drawText(name, dpToPx(paddingHorizontal), dpToPx(paddingVertical) - fm.ascent, paint);
            canvas.drawBitmap(image, 0, bandHeight, null);
            return bitmap;
        }

        public static Bitmap appendWatermark(Context context, Bitmap image) {
            return appendWatermark(context, image, 8, true);
        }

        /**
         * Signs a shared image with the app's name: in a white band under the image (band), or
         * over its bottom-right corner, margin dp from the edges.
         */
        public static Bitmap appendWatermark(Context context, Bitmap image, int margin, boolean band) {
            if (image == null)
                return null;
            String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            Paint paint = textPaint(context, 12, band ? Color.DKGRAY : Color.argb(160, 255, 255, 255), true);
            Paint.FontMetrics fm = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
            int pad = dpToPx(Math.max(margin, 4));
            int bandHeight = band ? textHeight + 2 * pad : 0;
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight() + bandHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(image, 0, 0, null);
            float x = image.getWidth() - pad - paint.measureText(label);
            float y = bitmap.getHeight() - pad - fm.descent;
            canvas.drawText(label, x, y, paint);
            return bitmap;
        }

        /** PNG, Base64 without line breaks. */
        public static String convertToBase64(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }

        private static Paint textPaint(Context context, int sizeSp, int color, boolean bold) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics()));
            paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            return paint;
        }
    }
}
