/*
 * Declares the feature descriptor for app set IDs and an array holding every such feature.
 */
package app.appset;

import com.google.android.gms.common.Feature;

public final class AppSetFeatures {
    public static final Feature APP_SET_ID_FEATURE = new Feature("app_set_id");
    public static final Feature[] ALL_FEATURES = new Feature[]{APP_SET_ID_FEATURE};
}
