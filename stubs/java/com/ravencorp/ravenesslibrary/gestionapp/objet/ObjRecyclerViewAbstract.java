// Stand-in for the maker's library: a row of a list that may be an ad.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

public abstract class ObjRecyclerViewAbstract {
    public boolean isAd() {
        return false;
    }
}
