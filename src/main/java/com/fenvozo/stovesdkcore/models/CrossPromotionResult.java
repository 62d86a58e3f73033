package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.utils.StoveGson;

import java.util.List;

/**
 * Server answer for the exit popup: the promotion shown (promotion_info) and the other games
 * offered (gamemore_info). Its toString() (BaseResult's Gson JSON) is what StoveShare caches and
 * what is parsed back into this class.
 */
public class CrossPromotionResult extends BaseResult {

	private PromotionInfo promotion_info;
	private List<OtherGamesInfo> gamemore_info;

	public PromotionInfo getPromotion_info() {
		return promotion_info;
	}
	public List<OtherGamesInfo> getGamemore_info() {
		return gamemore_info;
	}

	/**
	 * The promotion: its image, button text, the page and store links, and the promotion number
	 * sent back when the member joins (-1 when there is nothing to join).
	 */
	public static class PromotionInfo {
		private int pm_master_seq;
		private String img_url;
		private String button_txt;
		private String link_url;
		private String playstore_url;
		private String onestore_url;
		private String nstore_url;
		private String amazon_url;

		public int getPm_master_seq() {
			return pm_master_seq;
		}
		public String getImg_url() {
			return img_url;
		}
		public String getButton_txt() {
			return button_txt;
		}
		public String getLink_url() {
			return link_url;
		}
		public String getPlaystore_url() {
			return playstore_url;
		}
		public String getOnestore_url() {
			return onestore_url;
		}
		public String getNstore_url() {
			return nstore_url;
		}
		public String getAmazon_url() {
			return amazon_url;
		}
	}

	/**
	 * One other game: name, thumbnail and link. The slider reads game_name and link from the JSON
	 * of toString(), so they have no getters.
	 */
	public static class OtherGamesInfo {
		private String game_name;
		private String thumbnail_img;
		private String link;

		public String getThumbnail_img() {
			return thumbnail_img;
		}

		@Override
		public String toString() {
			return StoveGson.gson.toJson(this);
		}
	}
}
