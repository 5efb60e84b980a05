// Stand-in for the maker's library: a self-promotion campaign (none is ever sent here).
package com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet;

public class Campagne {
}
