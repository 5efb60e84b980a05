// Stand-in for the maker's ads library: the settings a native ad row is shown with.
package lib.common.core.util;

import android.content.Context;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

public class AdConfig {
    public AdConfig(Context context, ParamGestionApp paramGestionApp, String urlApi) {
    }
}
