/*
 * Holds one terms entry: its sequence numbers, game id, type, language code, titles, URL, start
 * value and use and require flags, plus a local agreement flag. The fields are package-private, so
 * code in this package can also bypass the accessors.
 */
package com.fenvozo.stovesdkcore.models;

public class TermModel {
	long term_seq;
	String game_id;
	long term_type;
	String lang_cd;
	String title;
	String term_url;
	long start_dt;
	String use_yn;
	String require_yn;
	long term_seq_sub;
	String title_sub;
	
	/**
	 * The constructor sets this to false, and only setAgree changes it. All other fields keep Java
	 * defaults, 0 or null, until they are set.
	 */
	boolean isAgree;
	
	public TermModel(){
		isAgree = false;
	}
	
	public boolean isAgree(){
		return this.isAgree;
	}
	public void setAgree(boolean agree){
		this.isAgree = agree;
	}
	public long getTerm_seq_sub() {
		return term_seq_sub;
	}
	public void setTerm_seq_sub(long term_seq_sub) {
		this.term_seq_sub = term_seq_sub;
	}
	public String getTitle_sub() {
		return title_sub;
	}
	public void setTitle_sub(String title_sub) {
		this.title_sub = title_sub;
	}
	public String getRequire_yn() {
		return require_yn;
	}
	public void setRequire_yn(String require_yn) {
		this.require_yn = require_yn;
	}
	public long getTerm_seq() {
		return term_seq;
	}
	/**
	 * Sets term_seq only; term_seq_sub has its own setter.
	 */
	public void setTerm_seq(long seq) {
		this.term_seq = seq;
	}
	public String getGame_id() {
		return game_id;
	}
	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	public long getTerm_type() {
		return term_type;
	}
	public void setTerm_type(long term_type) {
		this.term_type = term_type;
	}
	public String getLang_cd() {
		return lang_cd;
	}
	public void setLang_cd(String lang_cd) {
		this.lang_cd = lang_cd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTerm_url() {
		return term_url;
	}
	public void setTerm_url(String term_url) {
		this.term_url = term_url;
	}
	public long getStart_dt() {
		return start_dt;
	}
	public void setStart_dt(long start_dt) {
		this.start_dt = start_dt;
	}
	public String getUse_yn() {
		return use_yn;
	}
	public void setUse_yn(String use_yn) {
		this.use_yn = use_yn;
	}
}
