/*
 * Shows a list of terms as rows, each with an agree toggle, after an extra first row that agrees
 * to all of them at once. setTermList must run before the list is displayed, since getCount and
 * getView read the list; it also notes which of term types 4, 6 and 7 exist. Every toggle goes
 * through one shared listener, which updates the agree flag on each TermModel, links those three
 * types, reports push consent to the OnServiceTermAgreeListener and then re-checks required terms.
 * Rows are built in a portrait or landscape layout and reused through a ViewHolder kept in a view
 * tag.
 */
package com.fenvozo.stovesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class TermsAdapter extends BaseAdapter {

	private Activity mActivity;
	private Context mContext;
	private OnServiceTermAgreeListener mListener;
	/**
	 * Shown state of the all-agree row; set directly by that row's toggle and recomputed by
	 * checkTermsAgree from the individual terms.
	 */
	private boolean mIsAllAgree = false;
	private ArrayList<TermModel> mTermList;
	/**
	 * Defaults to false, so rows are built in portrait unless setLandscape(true) runs first;
	 * recycled rows keep whichever layout they were built with.
	 */
	private boolean isLandscape;
	/**
	 * Becomes true only after setTermList has scanned a list.
	 */
	private boolean isLoad = false;
	/**
	 * Each flag records whether the list has a term of type 4, 6 or 7; the checked-change listener
	 * reads them to pick its linking rules.
	 */
	private boolean isTermServiceUse = false;
	private boolean isTermPush = false;
	private boolean isTermNightPush = false;
	
	public TermsAdapter(Activity activity, Context context) {
		
		mActivity = activity;
		mContext = context;
		mIsAllAgree = false;
		isLoad = false;
		
	}
	
	/**
	 * Requires a non-null list, since the loop reads it at once.
	 */
	public void setTermList(ArrayList<TermModel> terms) {
		this.mTermList = terms;
		
		for(TermModel term : mTermList){
			
			if(term.getTerm_type() == 4L){
				isTermServiceUse = true;
			}else if(term.getTerm_type() == 6L){
				isTermPush = true;
			}else if(term.getTerm_type() == 7L){
				isTermNightPush = true;
			}
			
		}

		// Set last, so isLoad reports true only once the type flags are ready.
		isLoad = true;
	}
	
	public boolean isLoad() {
		return isLoad;
	}

	@Deprecated
	public ArrayList<TermModel> getTermModelList() {
		return mTermList;
	}

	@Override
	public int getCount() {
		// One extra row for the all-agree entry at position 0, so three terms give four rows; the
		// list must be set first or this throws NullPointerException.
		return mTermList.size() + 1;
	}

	@Override
	public TermModel getItem(int position) {
		return mTermList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored under an id-keyed tag so it can be found again when the same view
		// comes back as convertView.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if(isLandscape) {
				convertView = createLandscapeAdapterView(holder);
			}
			else {
				convertView = createPortrateAdapterView(holder);
			}
			convertView.setTag(S.getIdsId(mContext, "tag_holder"), holder);
		} else {  
			holder = (ViewHolder) convertView.getTag(S.getIdsId(mContext, "tag_holder"));  
		}
		
		// Position is written on every bind because recycled toggles move between rows;
		// mCheckedListener reads it back to find the term.
		holder.tbCheckbox.setTag(S.getIdsId(mContext, "tag_position"), position);
		// The listener is removed before setChecked so restoring a row's state does not count as a
		// user toggle; it is reattached at the end.
		holder.tbCheckbox.setOnCheckedChangeListener(null);
		
		// Row 0 is the all-agree row, with no term and no detail link.
		if (position == 0) {
			holder.tbCheckbox.setChecked(mIsAllAgree);
			holder.tvTermTitle.setTextColor(Color.parseColor("#f0562d"));
			holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			holder.tvTermTitle.setText(S.getStringId(mContext, "useragree_ui_button_allagree"));
			holder.tbCheckbox.setChecked(mIsAllAgree);
			holder.btDetail.setText("");
			holder.btDetail.setVisibility(View.GONE);
		}
		else {
			
			// Term rows are shifted by one to skip the all-agree row, so position 1 shows the
			// first term.
			TermModel model = mTermList.get(position-1);
			holder.tbCheckbox.setChecked(model.isAgree());
			
			String title_sub = model.getTitle_sub();
			SpannableStringBuilder ssbTitle = new SpannableStringBuilder(model.getTitle());
			
			// The subtitle span start is taken before appending; for title "Privacy" and subtitle
			// "Required", the span covers "(Required)" from index 7 to 17.
			int startIdx = ssbTitle.length();
			if( !TextUtils.isEmpty(title_sub) ){
				
				ssbTitle.append("(")
						.append(title_sub)
						.append(")");
				
				ssbTitle.setSpan(new ForegroundColorSpan(Color.RED), startIdx, ssbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The subtitle is drawn in red, 3 pixels smaller than the title, rounded to whole
				// pixels.
				ssbTitle.setSpan(new AbsoluteSizeSpan(Math.round(holder.tvTermTitle.getTextSize() - 3)), startIdx, ssbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			holder.tvTermTitle.setText( ssbTitle );
			holder.tvTermTitle.setTextColor(Color.parseColor("#333333"));
			holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			SpannableString content = new SpannableString(mContext.getString(S.getStringId(mContext, "useragree_ui_button_agreedetail")));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);  
			holder.btDetail.setText(content);
			// INVISIBLE rather than GONE keeps the link's space, so the title's width is the same
			// whether or not a term has a detail URL.
			holder.btDetail.setVisibility(TextUtils.isEmpty(model.getTerm_url())?View.INVISIBLE:View.VISIBLE);
			holder.btDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The model is read from the view tag at click time, so a recycled row reports
					// the term it currently shows; the tag is set just below.
					TermModel termModel = (TermModel) v.getTag(S.getIdsId(mContext, "tag_data"));
					if(mListener != null) {
						mListener.onTermDetail(termModel);
					}
				}
			});
			holder.btDetail.setTag(S.getIdsId(mContext, "tag_data"), model);
			
		}
		holder.tbCheckbox.setOnCheckedChangeListener(mCheckedListener);
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	
	@SuppressWarnings("deprecation")
	private View createLandscapeAdapterView(ViewHolder holder) {
		
		// Landscape uses a 530 by 42 base size against 320 by 48 in portrait, with wider offsets
		// for the toggle and text block.
		ScalableLayout slBody = new ScalableLayout(mContext, 530, 42);
		holder.lvParent = slBody;
		// The cast truncates the scale, so 1.5 becomes 1 and 2.9 becomes 2; text sizes below are
		// 13 or 15 times this, in pixels.
		int scale = (int) slBody.getScale(mActivity);
		
		holder.tbCheckbox = new ToggleButton(mContext);
		holder.tbCheckbox.setId(S.getIdsId(mContext, "tb_terms"));
		holder.tbCheckbox.setTextOff("");
		holder.tbCheckbox.setTextOn("");
		holder.tbCheckbox.setBackgroundResource(S.getDrawableId(mContext, "tb_agree"));
		slBody.addView(holder.tbCheckbox, 20, 9, 24, 24);
		
		RelativeLayout textBody = new RelativeLayout(mContext);
		slBody.addView(textBody, 51, 0, 459, 42);
		
		ColorStateList textColor = new ColorStateList(new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{}
		}, new int[]{
				Color.parseColor("#f0562d"),
				Color.parseColor("#666666")
		});
		
		RelativeLayout.LayoutParams paramsDetail = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		holder.btDetail = new TextView(mContext);
		// The title is placed LEFT_OF this id, so the id must be set before the title's rule is
		// added; the portrait layout uses 100 here instead of 101.
		holder.btDetail.setId(0x00000001 + 100);
		holder.btDetail.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		holder.btDetail.setTextColor(textColor);
		holder.btDetail.setBackgroundColor(0x00000000);
		holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (13f * scale));
		textBody.addView(holder.btDetail, paramsDetail);
		
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsTitle.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
		paramsTitle.leftMargin	= 10;
		holder.tvTermTitle = new TextView(mContext);
		holder.tvTermTitle.setId(102);
		holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
		// Two fixed lines keep every row the same height whether the title wraps or not.
		holder.tvTermTitle.setLines(2);
		holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (15f * scale));
		textBody.addView(holder.tvTermTitle, paramsTitle);
		
		return slBody;
	}
	
	/**
	 * Mirrors the landscape builder with a narrower base size, and puts its 10 margin on the
	 * title's right rather than its left.
	 */
	@SuppressWarnings("deprecation")
	private View createPortrateAdapterView(ViewHolder holder) {
		
		ScalableLayout slBody = new ScalableLayout(mContext, 320, 48);
		holder.lvParent = slBody;
		int scale = (int) slBody.getScale(mActivity);
		
		holder.tbCheckbox = new ToggleButton(mContext);
		holder.tbCheckbox.setId(S.getIdsId(mContext, "tb_terms"));
		holder.tbCheckbox.setTextOff("");
		holder.tbCheckbox.setTextOn("");
		holder.tbCheckbox.setBackgroundResource(S.getDrawableId(mContext, "tb_agree"));
		slBody.addView(holder.tbCheckbox, 15, 12, 24, 24);
		
		RelativeLayout textBody = new RelativeLayout(mContext);
		slBody.addView(textBody, 46, 0, 259, 48);
		
		ColorStateList textColor = new ColorStateList(new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{}
		}, new int[]{
				Color.parseColor("#f0562d"),
				Color.parseColor("#666666")
		});
		
		RelativeLayout.LayoutParams paramsDetail = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		holder.btDetail = new TextView(mContext);
		holder.btDetail.setId(0x00000001 + 99);
		holder.btDetail.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		holder.btDetail.setTextColor(textColor);
		holder.btDetail.setBackgroundColor(0x00000000);
		holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (13f * scale));
		textBody.addView(holder.btDetail, paramsDetail);
		
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsTitle.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
		paramsTitle.rightMargin	= 10;
		holder.tvTermTitle = new TextView(mContext);
		holder.tvTermTitle.setId(102);
		holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
		holder.tvTermTitle.setLines(2);
		holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (15f * scale));
		textBody.addView(holder.tvTermTitle, paramsTitle);
		
		return slBody;
	}

	/**
	 * Caches the child views of one built row so rebinding does not create them again.
	 */
	class ViewHolder {
		
		ScalableLayout 	lvParent;
		
		TextView 		btDetail;
		TextView 		tvTermTitle;
		ToggleButton 	tbCheckbox;
		
	}

	/**
	 * Sets every term and the all-agree flag to the same value, then rebinds all rows so their
	 * toggles show it.
	 */
	private void setAllAgreeClick(boolean isChecked) {

		mIsAllAgree = isChecked;
		
		for(TermModel term : mTermList){
			term.setAgree(isChecked);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Computes two results in one pass: whether all terms with require_yn "Y" are agreed, and
	 * whether all terms are. With one agreed required term and one unagreed optional term, the
	 * listener gets true while the all-agree row turns off. Does nothing if no list is set.
	 */
	public void checkTermsAgree() {
		
		if(mTermList != null) {
			boolean isAllRequiredAgree = true;
			boolean isAllAgree = true;
			
			for(TermModel term : mTermList){
				if("Y".equals(term.getRequire_yn())){
					if(!term.isAgree()){
						isAllRequiredAgree = false;
					}
				}
				
				if(!term.isAgree()){
					isAllAgree = false;
				}
				
			}
			
			// Rebinds only when the all-agree state actually changes, avoiding a full refresh on
			// every toggle.
			if(isAllAgree != mIsAllAgree) {
				mIsAllAgree = isAllAgree;
				notifyDataSetChanged();
			}
			if(mListener != null) {
				mListener.onAllAgreement(isAllRequiredAgree);
			}
			
		}
		
	}
	
	private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Unboxing needs the position tag, which getView sets before attaching this listener.
			int position = (Integer)buttonView.getTag(S.getIdsId(mContext, "tag_position"));
			if(position == 0) {
				//모두 동의 체크
				setAllAgreeClick(isChecked);
				// The night-only flag is true just when the list has type 7 but neither 4 nor 6;
				// the push flag is true when any of the three types exists.
				boolean isNightChanged = !isTermServiceUse && !isTermPush && isTermNightPush;
				boolean isPushChanged = isTermServiceUse || isTermPush || isTermNightPush;
				
				if(mListener != null) {
					mListener.onPushAgree(isChecked, isPushChanged, isNightChanged);
				}
				
			} else {
				//개별 동의 체크
				TermModel term = mTermList.get(position-1);
				
				// True when the new state differs from the stored one, for example stored false
				// and checked true; computed before the model is updated.
				boolean checkPush = term.isAgree() ^ isChecked;
				term.setAgree(isChecked);
				
				for(TermModel model : mTermList){
					
					// 기본 항목이 모두 있을때
					if( isTermPush && isTermNightPush ){
						
						// With both types 6 and 7 present, turning 6 off also turns 7 off;
						// continue only moves on to the next term.
						if( term.getTerm_type() == 6L && !isChecked && model.getTerm_type() == 7L ){
							model.setAgree(false);
							continue;
						}
						
						// Turning 7 on while 6 is off is undone: the term goes back to false and
						// all rows rebind so the toggle flips back. Returning here skips the push
						// callback and checkTermsAgree.
						if( term.getTerm_type() == 7L && isChecked && model.getTerm_type() == 6L && !model.isAgree() ){
							term.setAgree(false);
							
							TermsAdapter.this.notifyDataSetChanged();
							return;
						}
						
					// 광고성정보수신 항목이 없을때
					}else if(isTermServiceUse && !isTermPush && isTermNightPush) {
						
						// The same pair of rules as above, with type 4 in place of type 6 when the
						// list has 4 and 7 but no 6.
						if( term.getTerm_type() == 4L && !isChecked && model.getTerm_type() == 7L ){
							model.setAgree(false);
							continue;
						}
						
						if( term.getTerm_type() == 7L && isChecked && model.getTerm_type() == 4L && !model.isAgree() ){
							term.setAgree(false);
							
							TermsAdapter.this.notifyDataSetChanged();
							return;
						}
						
					}
					
				}
				
				// Only the three push-related types reach the listener; other terms go straight to
				// checkTermsAgree.
				if(term.getTerm_type() == 4L || term.getTerm_type() == 6L || term.getTerm_type() == 7L){
					
					// When types 4 and 6 are both present, a change to type 4 is not reported as a
					// push change, whether or not type 7 exists.
					if(isTermServiceUse && isTermPush && !isTermNightPush) {
						if(term.getTerm_type() == 4L) {
							checkPush = false;
						}
					}else if(isTermServiceUse && isTermPush && isTermNightPush) {
						if(term.getTerm_type() == 4L) {
							checkPush = false;
						}
					}
					
					if(mListener != null) {
						// The last argument tells the listener whether the toggled term is the
						// night push type 7.
						mListener.onPushAgree(isChecked, checkPush, term.getTerm_type() == 7L);
					}
				}
			}
			// Runs after both the all-agree path and the single-term path, so the required-term
			// status and the all-agree row stay current.
			checkTermsAgree();
		}
	};
	
	public void setOnServiceTermAgreeListener(OnServiceTermAgreeListener listener) {
		mListener = listener;
	}
	
	/**
	 * onPushAgree gets the new state, whether push consent changed and whether the night type was
	 * involved; onAllAgreement gets whether every required term is agreed; onTermDetail gets the
	 * term whose detail link was tapped.
	 */
	public interface OnServiceTermAgreeListener{
		public void onPushAgree(boolean isAgree, boolean checkPush, boolean isNightPush);
		public void onAllAgreement(boolean isAgree);
		public void onTermDetail(TermModel data);
	} 

}
