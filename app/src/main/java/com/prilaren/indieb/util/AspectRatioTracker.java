/*
 * Reports the shape of a picture or video to Analytics as one event whose name encodes the
 * width-to-height ratio, and reports resource-center interactions as single &-joined strings under
 * one category. Both parts are stateless static calls that format a string and hand it to
 * Analytics at once. The ratio check tries exact ratios first and only then falls back to ranges
 * between them, so a size on a boundary gets its exact bucket.
 */
package com.prilaren.indieb.util;

import lib.common.analytics.Analytics;

public class AspectRatioTracker {
    /**
     * Buckets width:height by exact cross-multiplication. 1920x1080 matches 16_9 (1920*9 ==
     * 1080*16), but 1921x1080 falls into the last range bucket. Event name is tag, media type,
     * then bucket; value is always "1.0".
     */
    public static void trackAspectRatio(int width, int height, String tag, boolean isVideo) {
        // 0x0 lands here. Products stay within int range only for sides below about 134 million.
        if ( width == height) {
           // isVideo only picks the video or picture label inside the event name; the ratio part
           // after it is the same for both.
           if (isVideo) {
               Analytics.logEvent( tag + "视频_长宽比_1_1" , "1.0" );
           } else {
               Analytics.logEvent( tag + "图片_长宽比_1_1" , "1.0" );
           }
        } else if ( width * 3 == height * 4) {
            // Named 4_3 because width over height is 4/3, e.g. 1600x1200: 1600*3 = 4800 = 1200*4.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_4_3" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_4_3" , "1.0" );
            }
        } else if ( width * 4 == height * 3) {
            // Portrait counterpart, e.g. 1200x1600: 1200*4 = 4800 = 1600*3.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_3_4" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_3_4" , "1.0" );
            }
        } else if ( width * 16 == height * 9) {
            // e.g. 1080x1920: 1080*16 = 17280 = 1920*9, a portrait 9:16 frame.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_9_16" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_9_16" , "1.0" );
            }
        } else if ( width * 9 == height * 16) {
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_16_9" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_16_9" , "1.0" );
            }
        } else if ( width * 3 == height * 2) {
            // 2:3 (about 0.667) lies inside the 9:16 to 3:4 range below; testing it here first
            // gives 1000x1500 (3000 = 3000) its own bucket.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_2_3" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_2_3" , "1.0" );
            }
        } else if ( width * 2 == height * 3) {
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_3_2" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_3_2" , "1.0" );
            }
        } else if ( width * 4 == height * 5) {
            // Width over height is 5/4, e.g. 1250x1000: 1250*4 = 5000 = 1000*5.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_5_4" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_5_4" , "1.0" );
            }
        } else if ( width * 2 == height) {
            // Height twice the width, e.g. 1000x2000; 0.5 is below 9/16, so without this check it
            // would land in the narrower-than-9:16 bucket.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_1_2" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_1_2" , "1.0" );
            }
        } else if (  width * 16 < height * 9 ) {
            // The range checks are strict because every boundary ratio (9:16, 3:4, 1:1, 4:3, 16:9)
            // was already matched by an equality above; e.g. 720x1600: 11520 < 14400.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_小于9_16" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_小于9_16" , "1.0" );
            }
        } else if (  width * 16 > height * 9 && width * 4 < height * 3) {
            // Ratio strictly between 9:16 and 3:4, e.g. 700x1000: 11200 > 9000 and 2800 < 3000.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_小于3_4_大于16_9" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_小于3_4_大于9_16" , "1.0" );
            }
        } else if (  width * 4 > height * 3 && width < height) {
            // Portrait but squarer than 3:4, e.g. 900x1000: 3600 > 3000 and 900 < 1000.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_小于1_1大于3_4" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_小于1_1大于3_4" , "1.0" );
            }
        } else if (  width * 3 < height * 4 && width > height) {
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_大于1_1小于4_3" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_大于1_1小于4_3" , "1.0" );
            }
        } else if (  width * 3 > height * 4 && width * 9 < height * 16) {
            // Between 4:3 and 16:9, e.g. 1400x1000: 4200 > 4000 and 12600 < 16000.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_大于4_3小于9_16" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_大于4_3小于9_16" , "1.0" );
            }
        } else if (  width * 9 > height * 16) {
            // Wider than 16:9, e.g. 2000x1000: 18000 > 16000. With the exact checks, these six
            // ranges cover every non-negative size whose products stay in int range, so such a
            // size logs exactly one event.
            if (isVideo) {
                Analytics.logEvent( tag + "视频_长宽比_大于9_16" , "1.0" );
            } else {
                Analytics.logEvent( tag + "图片_长宽比_大于9_16" , "1.0" );
            }
        }
    }

    /**
     * Fields are joined with "&" under the category "资源中心" without escaping, so an "&" inside a
     * name adds a field. Detailed variants put listName between subCategory and itemName.
     */
    public static class ResourceCenterTracker {
        /**
         * e.g. saveEditEvent("A", "B", "C", 3) sends "efikoa&编辑&A&B&C&3&保存"; a null argument is
         * formatted as the text null.
         */
        public static void saveEditEvent(String category, String subCategory, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%d&保存", category, subCategory, itemName, index));
        }

        /**
         * The plain form has seven fields and this one eight, so a reader splitting on "&" must
         * know which variant sent the event.
         */
        public static void saveEditEventDetailed(String category, String subCategory,String listName, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%s&%d&保存", category, subCategory, listName, itemName, index));
        }

        /**
         * Same layout as saveEditEvent; only the last field differs, marking entry into purchase.
         */
        public static void enterPurchaseFromEdit(String category, String subCategory, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%d&内购进入", category, subCategory, itemName, index));
        }

        public static void enterPurchaseFromEditDetailed(String category, String subCategory,String listName, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%s&%d&内购进入", category, subCategory, listName, itemName, index));
        }

        public static void showEditEvent(String category, String subCategory, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%d&展示", category, subCategory, itemName, index));
        }

        public static void showEditEventDetailed(String category, String subCategory,String listName, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%s&%d&展示", category, subCategory, listName, itemName, index));
        }

        /**
         * Events in the display stage (second field 展示) carry no item name, so they have six
         * fields in all.
         */
        public static void enterPurchaseFromShow(String category, String subCategory, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&展示&%s&%s&%d&内购进入", category, subCategory, index));
        }

        public static void clickShow(String category, String subCategory, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&展示&%s&%s&%d&点击", category, subCategory, index));
        }

        public static void clickEdit(String category, String subCategory, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%d&点击", category, subCategory, itemName, index));
        }

        public static void clickEditDetailed(String category, String subCategory, String listName, String itemName, int index) {
            Analytics.logCategoryEvent("资源中心", String.format("efikoa&编辑&%s&%s&%s&%s&%d&点击", category, subCategory, listName, itemName, index));
        }
    }
}
