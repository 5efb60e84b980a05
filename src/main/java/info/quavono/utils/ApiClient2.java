/*
 * Wraps the remote feed API: each request method builds an endpoint URL from the base URL and
 * call-specific path segments, posts form parameters through the shared HttpClient, passes the
 * reply to checkResponse, and most then parse that same JSON text with Gson into a result object.
 * The user token and app code are set only in the constructor and reused as path segments by the
 * calls that need them. A call throws when the reply is empty or reports an error, so a caller
 * gets either a parsed object or an exception.
 */
package info.quavono.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import info.quavono.economy.R;
import info.quavono.economy.menu.ArticleListMenu;
import info.quavono.economy.menu.ArticleListMenu.Period;
import info.quavono.objet.Article;
import info.quavono.objet.Articles;
import info.quavono.objet.Divers;
import info.quavono.objet.Groups;
import info.quavono.objet.Param;

import java.util.HashMap;
import java.util.Locale;

public class ApiClient2 {
	
	private String baseUrl = "https://api.feedservice.example/api/";
	
	private Context context;

	/**
	 * The constructor stores its gcmToken argument as userToken, which later goes into request
	 * paths as the user's segment.
	 */
	private String userToken = "", appCode = "";

	public HttpClient httpClient;

	/************************** Constructeurs  **********************************************************************************************************************************************/

	public ApiClient2(Context context, String appCode, String gcmToken) {
		// One HttpClient is built per instance and shared by every request method.
		this.httpClient = new HttpClient(context);
		this.context = context;
		this.userToken = gcmToken;
		this.appCode = appCode;
		if(baseUrl.startsWith("http://dev")){
			Toast.makeText(context, "MODE DEV", Toast.LENGTH_SHORT).show();
		}
	}
	
	/************************** Paramètres par défaut  **********************************************************************************************************************************************/
	
	private HashMap<String, String> defaultParams(){
		// A fresh map is built on each call, so keys that one request adds never reach later
		// requests; langue takes Locale.toString(), for example "fr_FR".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("template", "1");
		params.put("langue", Locale.getDefault().toString());
		return params;
	}
	
	/************************** Check erreur  **********************************************************************************************************************************************/
	

	private void checkResponse(String result) throws Exception {
		// Gson returns null for an empty string, and the empty test below runs before error is
		// used, so an empty reply gives the generic message rather than a NullPointerException.
		info.quavono.objet.Error error = new Gson().fromJson(result, info.quavono.objet.Error.class);
		if (result.equals("")) {
			throw new Exception(context.getString(R.string.une_erreur_est_survenue));
		} else if (error.isERROR() || !error.getERROR_MESSAGE().equals("")) {
			// A reply counts as an error when ERROR is true or ERROR_MESSAGE is non-empty.
			String errorStr = error.getERROR_MESSAGE();
			if (errorStr.equals(""))
				errorStr = context.getString(R.string.une_erreur_est_survenue);
			// A nonzero code becomes a ServerException carrying it; for example,
			// {"ERROR":true,"ERROR_CODE":0} gives a plain Exception with the generic localized
			// message.
			if (error.getERROR_CODE() != 0)
				throw new ServerException(errorStr, error.getERROR_CODE());
			else
				throw new Exception(errorStr);
		}
	}
	
	/************************** Fonctions de requête  **********************************************************************************************************************************************/
	
	/**
	 * Ajout d'une visite d'article
	 * @param idArticle
	 * @throws Exception
	 */
	public void addArticleView(String idArticle) throws Exception {
		// The article id is appended to the path as given, with no encoding.
		String url = this.baseUrl + "article/add_vue/" + idArticle;
		String result = this.httpClient.post(url, this.defaultParams());
		this.checkResponse(result);
	}
	
	/**
	 * Lecture d'un article
	 * @param idArticle
	 * @return
	 * @throws Exception
	 */
	public Article getArticle(String idArticle) throws Exception {
		// Uses the list endpoint with page fixed at 1, picks the article through the idArticle
		// parameter, and parses the reply as a single Article.
		String url = this.baseUrl + "articles/list/" + this.userToken + "/" + this.appCode + "/" + Locale.getDefault().toString() + "/" + 1;
		HashMap<String, String> params = this.defaultParams();
		params.put("idArticle", idArticle);
		String result = this.httpClient.post(url, params);
		this.checkResponse(result);
		return new Gson().fromJson(result, Article.class);
	}
	
	/**
	 * Liste d'articles
	 * @param page
	 * @param period
	 * @param justSavedArticles
	 * @param idFlux
	 * @param search
	 * @param withTranslation
	 * @return
	 * @throws Exception
	 */
	public Articles getArticles(String page, ArticleListMenu.Period period, boolean justSavedArticles, String idFlux, String search, boolean withTranslation) throws Exception {
		// The page number travels in the path, after the locale.
		String url = this.baseUrl + "articles/list/" + this.userToken + "/" + this.appCode + "/" + Locale.getDefault().toString() + "/" + page;
		HashMap<String, String> params = this.defaultParams();
		if(justSavedArticles)
			params.put("onlySavedArticles", "1");
		if(withTranslation)
			params.put("doTrad", "1");
		// Period becomes hoursMax: LIVE 0, DAY 24, WEEK 168 (7×24), MONTH 720 (30×24); any other
		// value, null included, sends no hoursMax.
		if (period == Period.LIVE)
			params.put("hoursMax", "0");
		else if (period == Period.DAY)
			params.put("hoursMax", "24");
		else if(period == Period.WEEK)
			params.put("hoursMax", "168");
		else if(period == Period.MONTH)
			params.put("hoursMax", "720");
		// idFlux and search are put even when null, so the HTTP client receives them either way.
		params.put("idFlux", idFlux);
		params.put("search", search);
		String result = this.httpClient.post(url, params);
		this.checkResponse(result);
		return new Gson().fromJson(result, Articles.class);
	}
	
	/**
	 * Liste des groupes
	 * @param search
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public Groups getGroups(String search, String page) throws Exception {
		String url = this.baseUrl + "group/list/" + this.userToken + "/" +  this.appCode + "/" + Locale.getDefault().toString() + "/" + page;
		HashMap<String, String> params = this.defaultParams();
		params.put("search", search);
		String result = this.httpClient.post(url, params);
		this.checkResponse(result);
		return new Gson().fromJson(result, Groups.class);
	}
	
	/**
	 * Lecture des paramètres de l'application
	 * @return
	 * @throws Exception
	 */
	public Param getParam() throws Exception {
		// Only the app code is in the path; this call does not use the user token.
		String url = this.baseUrl + "param/get/" + this.appCode;
		HashMap<String, String> params = this.defaultParams();
		String result = this.httpClient.post(url, params);
		this.checkResponse(result);
		return new Gson().fromJson(result, Param.class);
	}
	
	/**
	 * Fetch url
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public String fetchUrl(String url) throws Exception {
		// Returns the raw body of a GET, with no default parameters and no checkResponse, so error
		// replies are not turned into exceptions here.
		return this.httpClient.get(url);
	}
	
	/**
	 * Sauvegarder un article
	 * @param idArticle
	 * @return
	 * @throws Exception
	 */
	public Divers saveArticle(String idArticle) throws Exception {
		String url = this.baseUrl + "articles/save_article/" + this.userToken + "/" + this.appCode + "/" + idArticle;
		String result = this.httpClient.post(url, this.defaultParams());
		this.checkResponse(result);
		return new Gson().fromJson(result, Divers.class);
	}

	/** 
	 * Configurer une option "on" ou "off"
	 * @param type
	 * @param value
	 * @param exec
	 * @throws Exception
	 */
	public void setConfig(String type, String value, boolean exec) throws Exception {
		// The flag becomes a final path segment, for example type "x", value "on" and exec true
		// give ".../set_config/<token>/<app>/x/on/1".
		String url = this.baseUrl + "user/set_config/" + this.userToken + "/" + this.appCode + "/" + type + "/" + value + "/";
		if (exec)
			url += "1";
		else
			url += "0";
		String result = httpClient.post(url, this.defaultParams());
		this.checkResponse(result);
	}

	/**
	 * Enregistrer un device sur GCM
	 * @param gcmToken
	 * @throws Exception
	 */
	public void registerGcm(String gcmToken) throws Exception {
		// A null token skips the request without error; the path uses the stored userToken while
		// the new token is sent as gcm_register_id.
		if (gcmToken != null) {
			String url = this.baseUrl + "user/config/gcm/" + this.userToken;
			HashMap<String, String> params = this.defaultParams();
			params.put("gcm_register_id", gcmToken);
			String result = this.httpClient.post(url, params);
			this.checkResponse(result);
		}
	}

	/**
	 * Activer ou désactiver les notifications
	 * @param exec
	 * @throws Exception
	 */
	public void setNotif(boolean exec) throws Exception {
		// The flag is the last path segment, "1" to enable and "0" to disable.
		String url = this.baseUrl + "user/set_notif/" + this.userToken + "/" + this.appCode + "/";
		if (exec)
			url += "1";
		else
			url += "0";
		String result = this.httpClient.post(url, this.defaultParams());
		this.checkResponse(result);
	}

	/**
	 * Enlever un article des sauvegardes
	 * @param idArticle
	 * @return
	 * @throws Exception
	 */
	public Divers unsaveArticle(String idArticle) throws Exception {
		// Mirrors saveArticle on the unsave endpoint and returns its Divers reply.
		String url = this.baseUrl + "articles/unsave_article/" + this.userToken + "/" + this.appCode + "/" + idArticle;
		String result = this.httpClient.post(url, this.defaultParams());
		this.checkResponse(result);
		return new Gson().fromJson(result, Divers.class);
	}


}
