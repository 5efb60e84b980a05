package info.quavono.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

/**
 * One article of the feed, as the API sends it. TRAD_EN_COURS is only set by the app, while a
 * translation is being fetched.
 */
public class Article extends ObjRecyclerViewAbstract {
    public String ID = "";
    public String TITRE = "";
    public String DESCRIPTION = "";
    public String IMAGE = "";
    public boolean FAILED_TO_DOWNLOAD_IMAGE = false;
    public String SOURCE = "";
    public String LIEN = "";
    public boolean SAVED = false;
    public boolean TRAD_DONE = false;
    public boolean TRAD_EN_COURS = false;
    public String LANGUE_BASE = "";
    public DateCountdown DATE_COUNTDOWN = new DateCountdown();
}
