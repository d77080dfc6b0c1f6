/*
 * Holds app-wide static settings and helpers: three server root URLs that readServerSetting may
 * overwrite from a system property, two fixed tables of template titles and command codes, and
 * small wrappers for image loading, permission checks and drawable lookup. The command code of a
 * TemplateModel joins these pieces: getByString turns it into a drawable name, and the template
 * list passes the same code on to UploadActivity. The URL fields are plain mutable statics, so
 * what a reader gets depends on whether readServerSetting has run first.
 */
package com.fentaro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fentaro.model.TemplateModel;

public class Util {
    /**
     * Not final, unlike the template tables, because readServerSetting reassigns it together with
     * IMAGE_URL and RENDER_URL; code that copies the value before that call keeps the old root.
     */
    public static String BASE_URL = "https://imageapi.example/";
    /**
     * Root of the uploaded faces that UploadActivity downloads.
     */
    public static String IMAGE_URL = "https://images.example/";
    /**
     * Root of the renderings that ResultActivity downloads.
     */
    public static String RENDER_URL = "https://render.example/";

    /**
     * The system property "fentaro.server", when set, points all three roots at one server, such
     * as the stand-in of stubs/ on this machine (e.g. "http://127.0.0.1:8090/").
     * GlobalApplication reads it when the app starts.
     */
    static void readServerSetting() {
        String server = System.getProperty("fentaro.server");
        // An absent property leaves the three roots as declared; a set value replaces them with no
        // check of its form.
        if (server != null) {
            // The chained assignment gives all three fields the same string, so afterwards the
            // three roots are equal.
            BASE_URL = IMAGE_URL = RENDER_URL = server;
        }
    }
    /**
     * Six groups of templates (9, 9, 5, 5, 5 and 6 entries, 39 in all), each entry pairing a
     * display title with a command code. Titles repeat across groups (one title appears with both
     * 2001 and 5001), so the command code, not the title, tells entries apart. Each code needs a
     * drawable named "tp_" plus the code, or getByString throws when the entry is bound.
     */
    public static final TemplateModel[][] templateModels = new TemplateModel[][]{
            new TemplateModel[]{
                    new TemplateModel("招财进宝", "1005"),
                    new TemplateModel("恭喜发财", "1006"),
                    new TemplateModel("十全十美", "1007"),
                    new TemplateModel("金玉满堂", "1008"),
                    new TemplateModel("诸事顺利", "1009"),
                    new TemplateModel("飞黄腾达", "1010"),
                    new TemplateModel("前程似锦", "1011"),
                    new TemplateModel("步步高升", "1014"),
                    new TemplateModel("鹏程万里", "1015"),
            },
            new TemplateModel[]{
                    new TemplateModel("财运亨通", "2006"),
                    new TemplateModel("吉祥如意", "2007"),
                    new TemplateModel("花开富贵", "2008"),
                    new TemplateModel("张灯结彩", "2009"),
                    new TemplateModel("鼠你好运", "2001"),
                    new TemplateModel("福寿安康", "2002"),
                    new TemplateModel("有滋有味", "2003"),
                    new TemplateModel("新春大吉", "2004"),
                    new TemplateModel("财源广进", "2005"),
            },
            new TemplateModel[]{
                    new TemplateModel("燕笑语兮", "3011"),
                    new TemplateModel("彩蝶翩翩", "3012"),
                    new TemplateModel("雪影珊珊", "3013"),
                    new TemplateModel("倩影嫣然", "3014"),
                    new TemplateModel("怀瑾握瑜", "4027"),
            },
            new TemplateModel[]{
                    new TemplateModel("倚楼听风", "4016"),
                    new TemplateModel("盈盈秋水", "4017"),
                    new TemplateModel("顺颂商祺", "4018"),
                    new TemplateModel("爵禄尊", "3022"),
                    new TemplateModel("余音绕梁", "3024"),
            },
            new TemplateModel[]{
                    new TemplateModel("鼠你好运", "5001"),
                    new TemplateModel("鼠我可爱", "5002"),
                    new TemplateModel("锦上添花", "5003"),
                    new TemplateModel("日月曾辉", "5004"),
                    new TemplateModel("万事芬达", "5005"),
            },
            new TemplateModel[]{
                    new TemplateModel("鼠年幸福", "6001"),
                    new TemplateModel("鼠你有福", "6002"),
                    new TemplateModel("鼠年必发", "6003"),
                    new TemplateModel("鼠你有钱", "6004"),
                    new TemplateModel("鼠年大吉", "6005"),
                    new TemplateModel("鼠我有财", "6006"),
            }
    };


    /**
     * The same 39 entries in four groups: the second group here is the first table's second, third
     * and fourth groups joined in order (9 + 5 + 5 = 19 entries), and the other groups are
     * unchanged. The outer reference is final, but its rows and entries are ordinary arrays that
     * callers can still write to.
     */
    public static final TemplateModel[][] templateModels_v2 = new TemplateModel[][]{
            new TemplateModel[]{
                    new TemplateModel("招财进宝", "1005"),
                    new TemplateModel("恭喜发财", "1006"),
                    new TemplateModel("十全十美", "1007"),
                    new TemplateModel("金玉满堂", "1008"),
                    new TemplateModel("诸事顺利", "1009"),
                    new TemplateModel("飞黄腾达", "1010"),
                    new TemplateModel("前程似锦", "1011"),
                    new TemplateModel("步步高升", "1014"),
                    new TemplateModel("鹏程万里", "1015"),
            },
            new TemplateModel[]{
                    new TemplateModel("财运亨通", "2006"),
                    new TemplateModel("吉祥如意", "2007"),
                    new TemplateModel("花开富贵", "2008"),
                    new TemplateModel("张灯结彩", "2009"),
                    new TemplateModel("鼠你好运", "2001"),
                    new TemplateModel("福寿安康", "2002"),
                    new TemplateModel("有滋有味", "2003"),
                    new TemplateModel("新春大吉", "2004"),
                    new TemplateModel("财源广进", "2005"),
                    new TemplateModel("燕笑语兮", "3011"),
                    new TemplateModel("彩蝶翩翩", "3012"),
                    new TemplateModel("雪影珊珊", "3013"),
                    new TemplateModel("倩影嫣然", "3014"),
                    new TemplateModel("怀瑾握瑜", "4027"),
                    new TemplateModel("倚楼听风", "4016"),
                    new TemplateModel("盈盈秋水", "4017"),
                    new TemplateModel("顺颂商祺", "4018"),
                    new TemplateModel("爵禄尊", "3022"),
                    new TemplateModel("余音绕梁", "3024"),
            },
            new TemplateModel[]{
                    new TemplateModel("鼠你好运", "5001"),
                    new TemplateModel("鼠我可爱", "5002"),
                    new TemplateModel("锦上添花", "5003"),
                    new TemplateModel("日月曾辉", "5004"),
                    new TemplateModel("万事芬达", "5005"),
            },
            new TemplateModel[]{
                    new TemplateModel("鼠年幸福", "6001"),
                    new TemplateModel("鼠你有福", "6002"),
                    new TemplateModel("鼠年必发", "6003"),
                    new TemplateModel("鼠你有钱", "6004"),
                    new TemplateModel("鼠年大吉", "6005"),
                    new TemplateModel("鼠我有财", "6006"),
            }
    };

    /**
     * Glide loads the URL asynchronously and ties the request to the view's lifecycle, so this
     * returns before the image appears, and a later call on the same view replaces a pending load.
     */
    public static void inflateImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static int checkPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED rather than a boolean, so
        // callers compare against those constants.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * The package is fixed to "com.fentaro", so lookups only work while resources live under that
     * package. When no drawable named "tp_" + tag exists, getIdentifier returns 0 and
     * getDrawable(0) throws Resources.NotFoundException instead of returning null.
     */
    public static Drawable getByString(Resources resources, String tag) {
        // For example, tag "1005" looks up the drawable named tp_1005.
        return resources.getDrawable(resources.getIdentifier("tp_" + tag, "drawable", "com.fentaro"));
    }
}
