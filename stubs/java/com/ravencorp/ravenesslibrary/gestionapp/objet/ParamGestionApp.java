// Stand-in for the maker's library: the ads-management parameters of the app.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

public class ParamGestionApp {
    public boolean REMOVE_ADS = false;
}
