/*
 * Shows a horizontal row of image holders that the user can drag, fling and tap. It has an
 * optional circular mode in which holders that scroll out of range are moved to the other end and
 * renumbered. setAdapter posts LazyUpdateWorker, which waits until the one-shot layout listener
 * has built the content and touch layers, then runs updateDisplay. updateDisplay lays out Holder
 * views, and each Holder loads its adapter view and its image through Glide. An empty touch layer
 * above the content takes all gestures: drags move contentLayer's left margin, taps are hit-tested
 * against holder bounds, and releases start a decelerating ValueAnimator. In circular mode, drags
 * and flings both go through calcDisplay, which needs contentLayer's children kept in
 * left-to-right order.
 */
package com.fenvozo.stovesdk.control.slider;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 배너로딩 역할을 담당하는 컨트롤.
 *
 */
public class ImageSlider<T extends LoaderInfo> extends RelativeLayout {
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// constants
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * HOLDER 기본 너비 (dp)
     */
    private static final int DEFAULT_ITEM_WIDTH = 152;

    /**
     * HOLDER 기본 높이 (dp)
     */
    private static final int DEFAULT_ITEM_HEIGHT = 176;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// attributes
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private Context _parent = null;

    /**
     * 터치 및 OnClick 처리를 담당하는 레이어, CONTENTLAYER 위에 있음
     */
    private RelativeLayout touchLayer = null;

    /**
     * 콘텐츠 (HOLDER) 의 DOM 이 표시되는 영역
     */
    private RelativeLayout contentLayer = null;

    /**
     * 실제 이미지 HOLDER 객체들
     */
    private List<Holder> holders = null;

    /**
     * GALLERY 시작 ITEM 의 위치
     */
    private int holderPosition = 0;

    /**
     * 터치이벤트를 처리할 리스너
     */
    private View.OnTouchListener touchListener = null;

    /**
     * 컨트롤 준비 완료
     */
    private boolean controlReady = false;

    /**
     * 컨트롤 어댑터
     */
    private ImageSliderAdapter<T> sliderAdapter = null;

    /**
     * CIRCULATION 지원
     */
    private boolean enableCirculation = false;

    /**
     * OVER-SCROLL 지원
     */
    private boolean enableOverScroll = true;

    /**
     * 스크린 회전
     */
    private String screenRotation = "landscape";

    /**
     * 시작 GAP (px)
     */
    private int startGap = 20;

    /**
     * 끝 GAP (px)
     */
    private int endGap = 20;

    /**
     * ITEM 간격
     */
    private int itemGap = 10;

    /**
     * HOLDER 높이 (px)
     */
    private int holderHeight = -1;

    /**
     * HOLDER 너비 (px)
     */
    private int holderWidth = -1;

    /**
     * 레이아웃 너비 (px)
     */
    private int layoutWidth = -1;

    /**
     * 레이아웃 높이 (px)
     */
    private int layoutHeight = -1;

    /**
     * 전체 HOLDER 개수
     */
    private int holderCount = 0;

    /**
     * 전체 ITEM 개수
     */
    private int itemCount = 0;

    /**
     * 컨텐츠의 전체 넓이
     */
    private int sumContentWidth = 0;

    /**
     * contentLayer 의 가시영역
     */
    private Rect viewport = new Rect(0, 0, 0, 0);

    /**
     * OnItemClick FOR API
     */
    private OnItemClickListener itemClickListener = null;

    /**
     * OnXXX 이벤트 처리의 콜백메서드 API
     */
    public interface OnItemClickListener {
        /**
         * 아이템이 OnClick 되었을때를 처리하는 콜백.
         *
         * @param view     클릭한 {@link View} 인스턴스.
         * @param position 클릭한 {@link View} 인스턴스의 {@link ImageSliderAdapter} 위치.
         */
        void onItemClicked(View view, int position);
    }

    /**
     * Created by the first setAdapter call and reused after that; because the same Runnable
     * instance is posted and removed, pending runs can be found and cancelled.
     */
    private LazyUpdateWorker updateWorker = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public ImageSlider(Context context) {
        super(context);
        // Every constructor ends in initInternal, so the dp-to-px conversion and the layout hook
        // are set up once for each instance; attrs is passed along but nothing reads it there.
        this.initInternal(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initInternal(context, attrs);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initInternal(context, attrs);
    }

    private void initInternal(final Context context, AttributeSet attrs) {
        this._parent = context;
        // Children may draw outside this view's bounds and padding, which holders placed at
        // negative margins or past the right edge depend on to stay visible.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        // The field defaults hold dp values (20 and 10) and are converted to pixels here; at
        // density 3.0, startGap and endGap become 60 and itemGap becomes 30. endGap takes
        // startGap's converted value.
        this.startGap = this.endGap = this.getPixels(this.startGap);
        this.itemGap = this.getPixels(this.itemGap);

        // Stays false until the first global layout has built the layers; updateDisplay and
        // LazyUpdateWorker check it before they touch contentLayer or holders.
        this.controlReady = false;
        // The view's size is only known after layout, so building the layers waits for the first
        // global layout callback, and the callback then unregisters itself.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A value of -1 marks a size not yet set, so sizes given through the setters
                // before the first layout are kept; otherwise the measured width and height are
                // used.
                if (layoutWidth == -1) {
                    layoutWidth = getWidth();
                }

                if (layoutHeight == -1) {
                    layoutHeight = getHeight();
                }

                // The holder defaults come from the dp constants; 152 x 176 dp becomes 456 x 528
                // px at density 3.0. setHolderWidth and setHolderHeight store pixels as given, so
                // only these defaults are converted.
                if (holderWidth == -1) {
                    holderWidth = getPixels(DEFAULT_ITEM_WIDTH);
                }

                if (holderHeight == -1) {
                    holderHeight = getPixels(DEFAULT_ITEM_HEIGHT);
                }

                StoveLogger.d("ImageSlider", "holderWidth=" + holderWidth + ", holderHeight=" + holderHeight + ", layoutWidth=" + layoutWidth + ", layoutHeight=" + layoutHeight);

                // remove global-layout-listener
                removeGlobalLayoutListener(this);

                // create content-view
                removeAllViews();
                // Any existing children were discarded just above; contentLayer starts at the full
                // layout size, and in non-circular mode updateDisplay later widens it to span
                // every holder.
                contentLayer = new RelativeLayout(context);
                // Both layers get fixed pixel sizes taken at the first layout, so they do not
                // follow later size changes of this view.
                RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                addView(contentLayer, rparam);
                contentLayer.setClipChildren(false);
                contentLayer.setClipToPadding(false);


                // create touch-view
                touchLayer = new RelativeLayout(context);
                // touchLayer is added after contentLayer, so it sits on top and gets touches for
                // the whole area. Holders never see these events, and clicks are resolved by
                // hit-testing in ImageSliderTouchListener.
                RelativeLayout.LayoutParams rparam1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                addView(touchLayer, rparam1);

                if (touchListener == null) {
                    touchListener = new ImageSliderTouchListener();
                }
                touchLayer.setOnTouchListener(touchListener);

                // ready to control
                controlReady = true;

                // holders is created here, not in its field initializer, so it is null until the
                // first layout. Every reader runs after controlReady is set or after this listener
                // is attached.
                if (holders == null) {
                    holders = new ArrayList<Holder>();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener target) {
        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older devices use the
        // deprecated removeGlobalOnLayoutListener, which the suppression annotation covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(target);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(target);
        }
    }

    /**
     * Convert The DP to PX.
     *
     * @param dp Density-Pixel.
     * @return PX.
     */
    private int getPixels(float dp) {
        // Uses the current display density and rounds to the nearest pixel; 5 dp at density 2.75
        // is 13.75 px, which rounds to 14.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
        return Math.round(pixel);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// adapter concept
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 컨트롤 갱신.
     */
    private void updateDisplay() {
        // Returns quietly before the first layout or when there is no adapter; in those cases
        // LazyUpdateWorker re-posts itself instead of calling here.
        if (!this.controlReady || this.sliderAdapter == null) {
            return;
        }

        this.itemCount = this.sliderAdapter.getCount();
        // Width of all items in one row: n holders plus n - 1 gaps, or no gap when the list is
        // empty. Four items with a 456 px holder and a 30 px gap give 1824 + 90 = 1914.
        this.sumContentWidth = (this.holderWidth * this.itemCount) + (this.itemGap * ((this.itemCount > 0) ? this.itemCount - 1 : 0));

        this.holderCount = 0;
        // Layout always restarts from adapter position 0, so each rebuild puts the row back at its
        // first item.
        this.holderPosition = 0;

        RelativeLayout.LayoutParams hparam = null;
        Holder holder = null;
        int xOffset = 0;
        int itemOffset = 0;

        if (this.enableCirculation && this.itemCount > 0) {
            // With no items there is nothing to circulate, and the branch below lays out no holder.
            // In circulation mode the holder count is the number of whole holder-plus-gap slots
            // across the layout, plus two spare holders for the edges. It is then forced odd so
            // one holder sits in the centre with equal numbers on each side. Example: layoutWidth
            // 1080, holderWidth 456 and itemGap 30 give 1080 / 486 = 2, plus 2 is 4, made odd is
            // 5.
            this.holderCount = (this.layoutWidth / (this.holderWidth + this.itemGap)) + 2;
            if (this.holderCount % 2 == 0) {
                this.holderCount += 1;
            }

            // xOffset centres the holder for i = 0; with layoutWidth 1080 and holderWidth 456 it
            // is 540 - 228 = 312.
            xOffset = Math.round((float) this.layoutWidth / 2f - (float) this.holderWidth / 2f);

            // Scrolling moves holders among the children and moves contentLayer, so the holders are
            // built afresh and contentLayer is put back where the first layout placed it.
            this.holders.clear();
            this.contentLayer.removeAllViews();
            this.contentLayer.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

            // The loop alternates sides. Even i goes (i / 2) slots right of centre and is
            // appended; odd i goes (i + 1) / 2 slots left and is inserted at index 0. With five
            // holders the children end up ordered i = 3, 1, 0, 2, 4, left to right.
            for (int i = 0; i < this.holderCount; i++) {
                // holders was cleared just above, so in this branch every holder is newly created
                // and added.
                if (this.holders.size() <= i) {
                    holder = new Holder(this.getContext());
                } else {
                    holder = this.holders.get(i);
                }

                hparam = new RelativeLayout.LayoutParams(this.holderWidth, this.holderHeight);

                if (i % 2 == 0) {
                    // With a slot width of 486 and xOffset 312, holders i = 0, 2 and 4 get left
                    // margins 312, 798 and 1284.
                    hparam.leftMargin = ((int) (i / 2) * (this.holderWidth + this.itemGap)) + xOffset;
                    // A holder that runs past the right edge gets a negative right margin equal to
                    // its overflow (1284 + 456 - 1080 = 660 gives -660), so RelativeLayout
                    // measures it at full width instead of squeezing it into the space left.
                    if (hparam.leftMargin + this.holderWidth > this.layoutWidth) {
                        hparam.rightMargin = ((hparam.leftMargin + this.holderWidth - this.layoutWidth) * -1);
                    }
                    if (this.holders.size() <= i) {
                        this.contentLayer.addView(holder, hparam);
                        this.holders.add(holder);
                    } else {
                        holder.setLayoutParams(hparam);
                    }

                    // Right-hand holders show the next items in order, wrapped into
                    // 0..itemCount-1. The loop subtracts as often as needed, so with a single item
                    // every holder shows position 0.
                    itemOffset = this.holderPosition + (int) (i / 2);
                    while (itemOffset >= this.itemCount) {
                        itemOffset -= this.itemCount;
                    }
                    holder.setPosition(itemOffset);
                } else {
                    // With the same numbers, i = 1 and i = 3 get 312 - 486 = -174 and 312 - 972 =
                    // -660, so they start to the left of the visible area.
                    hparam.leftMargin = xOffset - ((int) ((i + 1) / 2) * (this.holderWidth + this.itemGap));
                    hparam.rightMargin = 0;
                    if (this.holders.size() <= i) {
                        this.contentLayer.addView(holder, 0, hparam);
                        this.holders.add(0, holder);
                    } else {
                        holder.setLayoutParams(hparam);
                    }

                    // Left-hand holders count backwards and wrap upward; with holderPosition 0 and
                    // 3 items, i = 1 and i = 3 show positions 2 and 1, so the row reads 1, 2, 0,
                    // 1, 2.
                    itemOffset = this.holderPosition - (int) ((i + 1) / 2);
                    while (itemOffset < 0) {
                        itemOffset += this.itemCount;
                    }
                    holder.setPosition(itemOffset);
                }

                // load sizes the adapter view from this holder's layout params, so it has to run
                // after the params above are attached.
                holder.load();
            }
        } else {
            // Without circulation there is one holder per adapter item, laid out in a single row
            // starting at startGap; holders left over from an earlier pass are reused by index.
            this.holderCount = this.sliderAdapter.getCount();
            xOffset = this.startGap;

            for (int i = 0; i < this.holderCount; i++) {
                if (this.holders.size() <= i) {
                    holder = new Holder(this.getContext());
                } else {
                    holder = this.holders.get(i);
                }

                hparam = new RelativeLayout.LayoutParams(this.holderWidth, this.holderHeight);
                // With startGap 60 and a slot of 486, items 0, 1 and 2 start at 60, 546 and 1032.
                hparam.leftMargin = ((this.holderWidth + this.itemGap) * i) + xOffset;
                if (hparam.leftMargin + this.holderWidth > this.layoutWidth) {
                    hparam.rightMargin = ((hparam.leftMargin + this.holderWidth - this.layoutWidth) * -1);
                }
                if (this.holders.size() <= i) {
                    this.contentLayer.addView(holder, hparam);
                    this.holders.add(holder);
                } else {
                    holder.setLayoutParams(hparam);
                }

                // holderPosition is 0 here, so holder i always shows adapter item i.
                holder.setPosition(this.holderPosition + i);

                holder.load();
            }

            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) this.contentLayer.getLayoutParams();
            // contentLayer is widened to hold every holder plus both edge gaps; four items give
            // 1914 + 60 + 60 = 2034.
            contentParam.width = this.sumContentWidth + this.startGap + this.endGap;

            // A row narrower than the layout is centred: two items give 942 + 120 = 1062 wide and
            // a left margin of 540 - 531 = 9. A wider row starts at 0 and is dragged from there.
            if (contentParam.width < this.layoutWidth) {
                contentParam.leftMargin = (this.layoutWidth / 2) - (contentParam.width / 2);
            } else {
                contentParam.leftMargin = 0;
            }

            // The right margin is the negative overflow past the layout's right edge, capped at 0;
            // a width of 2034 gives -954. The same formula is repeated wherever contentLayer or a
            // holder moves.
            contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - this.layoutWidth) * -1);
            if (contentParam.rightMargin > 0) {
                contentParam.rightMargin = 0;
            }

            this.contentLayer.setLayoutParams(contentParam);
        }

        // Drops holders and child views left over from an earlier pass that had more items.
        this.trimHolder(this.holderCount);

        // viewport
        if (this.contentLayer.getChildCount() > 0) {
            // Viewport spans from the first child's left edge to the last child's right edge, in
            // contentLayer's own coordinates. In the circular example it covers -660 to 1740, and
            // calcDisplay recycles holders that cross its edges.
            RelativeLayout.LayoutParams fparam = (RelativeLayout.LayoutParams) this.contentLayer.getChildAt(0).getLayoutParams();
            RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) this.contentLayer.getChildAt(this.contentLayer.getChildCount() - 1).getLayoutParams();
            this.viewport.left = fparam.leftMargin;
            this.viewport.top = 0;
            this.viewport.right = lparam.leftMargin + lparam.width;
            this.viewport.bottom = this.holderHeight;
        }
    }

    /**
     * 미리 할당된 HOLDER 중 필요 갯수만큼만 HOLDER 객체를 남기고, 사용하지 않는 HOLDER 뷰를 제거한다.
     *
     * @param holderCount 남길 HOLDER 객체 수.
     */
    private void trimHolder(int holderCount) {
        // trim holders
        while (this.holders.size() > holderCount) {
            // Surplus holders are removed from the end of the list. Each later pass then removes
            // the first contentLayer child that is no longer in the list, one pass per such child.
            holders.remove(this.holders.size() - 1);
        }

        // remove views bound a holder object that not use display.
        int findIndex = -1;
        Holder holder = null;
        for (int i = this.contentLayer.getChildCount() - this.holders.size(); i > 0; i--) {
            findIndex = -1;

            for (int j = 0; j < this.contentLayer.getChildCount(); j++) {
                holder = (Holder) this.contentLayer.getChildAt(j);
                // Holder keeps View's identity-based equals, so contains matches only the exact
                // instances still in the list.
                if (!this.holders.contains(holder)) {
                    findIndex = j;
                    break;
                }
            }

            if (findIndex > -1) {
                this.contentLayer.removeViewAt(findIndex);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// external(businesses) interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Holds a single listener: a new call replaces the old one, and null switches click
        // reporting off, because the tap path checks for null.
        this.itemClickListener = itemClickListener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// child classes
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("unchecked")
    private class Holder extends RelativeLayout {
        /**
         * Adapter index this holder currently shows; updateDisplay and calcDisplay set it before
         * each load.
         */
        private int position = 0;

        public Holder(Context context) {
            super(context);
        }

        public int getPosition() {
            return this.position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Rebinds the holder: its previous child is handed to the adapter as a view to reuse, the
         * holder is emptied, and the returned view is added back at the holder's size.
         */
        public void load() {
            View view = null;
            if (this.getChildCount() > 0) {
                view = this.getChildAt(0);
            }
            // The old child is detached before getView, so adding the returned view back does not
            // fail if the adapter hands the same view back.
            this.removeAllViews();
            view = sliderAdapter.getView(this.getPosition(), view, this);
            RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(this.getLayoutParams().width, this.getLayoutParams().height);
            this.addView(view, rparam);

            // Once the view is in place, Glide loads the item's target URL into the view that the
            // item names, using the context given to the constructor.
            LoaderInfo loaderInfo = sliderAdapter.getItem(this.getPosition());
            Glide.with(_parent)
                    .load(loaderInfo.getTargetUrl())
                    .into(loaderInfo.getTargetView());
        }
    }

    /**
     * Handles every gesture on touchLayer: a press, a drag once past a 5 dp threshold, and a
     * release that is either a tap on a holder or a fling animated for 600 ms.
     */
    private class ImageSliderTouchListener implements View.OnTouchListener {
        private PointF pressPoint = new PointF(0, 0);
        private PointF prevPoint = new PointF(0, 0);
        private boolean isMove = false;
        /**
         * Movement threshold in pixels; motion below it on both axes counts as a tap.
         */
        private int threshold = Math.round(getPixels(5));
        /**
         * The same LayoutParams object that contentLayer holds. It is captured on each press and
         * edited in place on every move and every animation frame.
         */
        private RelativeLayout.LayoutParams contentParam = null;
        private ValueAnimator animator = null;
        /**
         * Keeps up to the 10 latest move samples as time, x and y; the fling estimate reads only
         * the x entries.
         */
        private List<Object[]> traces = new ArrayList<Object[]>();
        /**
         * contentLayer's left margin at the press. Direct drags add the total finger travel to it
         * instead of adding up small deltas.
         */
        private int startMargin = 0;

        public ImageSliderTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // With no holders yet the press is declined, which leaves the rest of the gesture
                // to other handlers.
                if (holders.size() == 0) {
                    return false;
                }

                // A new press stops a running fling where it is, so the drag starts from the
                // current position.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }

                pressPoint.x = event.getX();
                pressPoint.y = event.getY();

                // prevPoint starts at the press point, so the first calcDisplay step measures from
                // there.
                prevPoint.x = pressPoint.x;
                prevPoint.y = pressPoint.y;

                contentParam = (RelativeLayout.LayoutParams) contentLayer.getLayoutParams();
                startMargin = contentParam.leftMargin;
                isMove = false;
                traces.clear();
                // Returning true claims the gesture, which is needed to receive the MOVE and UP
                // events that follow.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once the finger leaves the threshold square in x or y, isMove stays set, so
                // later small moves are still treated as a drag.
                if (isMove || Math.abs(event.getX() - pressPoint.x) >= threshold || Math.abs(event.getY() - pressPoint.y) >= threshold) {
                    if (traces.size() >= 10) {
                        traces.remove(0);
                    }
                    traces.add(new Object[]{System.currentTimeMillis(), event.getX(), event.getY()});
                    isMove = true;

                    // In non-circular mode with a holder for every item, the layer is dragged
                    // directly to the press margin plus total x travel. Otherwise calcDisplay
                    // moves it step by step and recycles holders, so prevPoint has to follow each
                    // event.
                    if (!enableCirculation && holderCount >= itemCount) {
                        contentParam.leftMargin = Math.round(startMargin + (event.getX() - pressPoint.x));
                        contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                        if (contentParam.rightMargin > 0) {
                            contentParam.rightMargin = 0;
                        }
                        contentLayer.setLayoutParams(contentParam);
                    } else {
                        calcDisplay(event.getX(), event.getY());
                        prevPoint.x = event.getX();
                        prevPoint.y = event.getY();
                    }
                } else {
                    return true;
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // A release with no drag, within the threshold of the press point, is a tap.
                if (!isMove && Math.abs(event.getX() - pressPoint.x) < threshold && Math.abs(event.getY() - pressPoint.y) < threshold) {
                    // click contentview
                    Holder holder = null;
                    Holder clickTarget = null;
                    // The hit test uses only x, comparing the touch x with each holder's span
                    // shifted by contentLayer's margin; with a content margin of 9, a holder at 60
                    // that is 456 wide is hit for x from 69 to 525.
                    int repairX = Math.round(event.getX());
                    RelativeLayout.LayoutParams hparam = null;
                    for (int i = 0; i < contentLayer.getChildCount(); i++) {
                        holder = (Holder) contentLayer.getChildAt(i);
                        hparam = (RelativeLayout.LayoutParams) holder.getLayoutParams();
                        if (hparam.leftMargin + contentParam.leftMargin <= repairX && repairX <= hparam.leftMargin + hparam.width + contentParam.leftMargin) {
                            clickTarget = holder;
                            break;
                        }
                    }

                    if (clickTarget != null && itemClickListener != null) {
                        // The listener gets the adapter's view inside the holder and the holder's
                        // adapter position, not the holder itself.
                        itemClickListener.onItemClicked(clickTarget.getChildAt(0), clickTarget.getPosition());
                    }
                } else {
                    // inertia
                    int dt = traces.size() * 16; // 1000/60(milliseconds)

                    // The fling speed assumes one sample per 16 ms frame: dt is the sample count
                    // times 16, and summing consecutive x differences leaves the last x minus the
                    // first. Ten samples moving from x 900 to 600 give dx -300, dt 160 and a speed
                    // of -1.875 px/ms.
                    float dx = 0;
                    Object[] pObj = null;
                    for (int i = 1; i < traces.size(); i++) {
                        pObj = traces.get(i - 1);
                        dx += ((Float) traces.get(i)[1] - (Float) pObj[1]);
                    }

                    float dv = dx / dt;
                    // Speed is scaled by holderWidth into a travel distance: -1.875 * 456 is about
                    // -855 px.
                    float dOffset = holderWidth * dv;

                    if (enableCirculation) {
                        // In circular mode the animation runs in finger coordinates from the last
                        // touch x, and each frame is fed to calcDisplay as if it were one more
                        // move.
                        animator = ValueAnimator.ofFloat(prevPoint.x, prevPoint.x + dOffset);
                    } else {
                        // With a holder per item, the animation targets contentLayer's left margin
                        // directly and keeps the row from ending inside the layout.
                        if (holderCount == itemCount) {
                            // right margin limit check
                            if (contentParam.width < layoutWidth) {
                                // go to center
                                animator = ValueAnimator.ofFloat(contentParam.leftMargin, (layoutWidth / 2) - (contentParam.width / 2));
                            } else {
                                // The target is the press margin plus the drag plus the fling,
                                // kept within -(width - layoutWidth)..0. For a width of 2034 in a
                                // 1080 layout that range is -954..0, so a target of 120 snaps to 0
                                // and -1200 snaps to -954.
                                if ((startMargin + (event.getX() - pressPoint.x) + dOffset) > 0) {
                                    // left limit
                                    animator = ValueAnimator.ofFloat(contentParam.leftMargin, 0);
                                } else if ((startMargin + (event.getX() - pressPoint.x) + dOffset) + contentParam.width < layoutWidth) {
                                    // right limit
                                    animator = ValueAnimator.ofFloat(contentParam.leftMargin, layoutWidth - contentParam.width);
                                } else {
                                    animator = ValueAnimator.ofFloat(contentParam.leftMargin, startMargin + (event.getX() - pressPoint.x) + dOffset);
                                }
                            }
                        } else {
                            // Otherwise the fling runs in finger coordinates through calcDisplay,
                            // the same way as in circular mode.
                            animator = ValueAnimator.ofFloat(prevPoint.x, prevPoint.x + dOffset);
                        }
                    }

                    // Each frame uses the same split as ACTION_MOVE: animated values are margins
                    // on the direct path and finger x positions on the calcDisplay path, so this
                    // condition must match how the animator was built.
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (!enableCirculation && holderCount >= itemCount) {
                                contentParam.leftMargin = Math.round((Float) animation.getAnimatedValue());
                                contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                                if (contentParam.rightMargin > 0) {
                                    contentParam.rightMargin = 0;
                                }
                                contentLayer.setLayoutParams(contentParam);
                            } else {
                                calcDisplay((Float) animation.getAnimatedValue(), 0);
                                // prevPoint follows the animated x, so the next frame's
                                // calcDisplay applies only the change since this frame.
                                prevPoint.x = (Float) animation.getAnimatedValue();
                            }
                        }
                    });
                    animator.addListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isMove = false;
                        }
                    });
                    // 600 ms with a DecelerateInterpolator, so the motion slows as it nears the
                    // target.
                    animator.setDuration(600);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                }
            }

            // UP, CANCEL and OUTSIDE end here with false, as do any actions not handled above.
            return false;
        }

        /**
         * Shifts contentLayer by the x change since prevPoint. When circulating, or when there are
         * fewer holders than items, it also moves holders that cross the viewport on the trailing
         * side over to the leading side. y is not used, and the caller updates prevPoint
         * afterwards.
         */
        private void calcDisplay(float x, float y) {
            RelativeLayout.LayoutParams hparam = null;
            // The new content margin is the current margin plus the x change since the last
            // processed point; a change of zero leaves everything as it is.
            int leftMargin = Math.round(contentParam.leftMargin + (x - prevPoint.x));
            int adaptIndex = -1;
            Holder holder = null;

            StoveLogger.d("ImageSlider", "IC.leftMargin=" + contentParam.leftMargin + ", delta=" + (x - prevPoint.x));

            if ((x - prevPoint.x) < 0) {
                // to left
                if (enableCirculation || holderCount < itemCount) {
                    // The scan from the right finds the rightmost holder whose left edge, after
                    // the shift, lies left of viewport.left; that holder and every holder left of
                    // it are moved. With viewport.left -660 and a new margin of -200, only the
                    // leftmost holder lands at -860, so adaptIndex is 0.
                    for (int i = contentLayer.getChildCount() - 1; i >= 0; i--) {
                        holder = (Holder) contentLayer.getChildAt(i);
                        hparam = (RelativeLayout.LayoutParams) holder.getLayoutParams();
                        if (hparam.leftMargin + leftMargin < viewport.left) {
                            adaptIndex = i;
                            break;
                        }
                    }

                    if (adaptIndex > -1) {
                        StoveLogger.d("ImageSlider", "[L] ADAPTERINDEX=" + adaptIndex + ", viewport.left=" + viewport.left);

                        // Each pass takes the current leftmost child and places it one slot right
                        // of the current rightmost (1284 + 486 = 1770), which keeps the children
                        // in left-to-right order.
                        for (int i = 0; i <= adaptIndex; i++) {
                            holder = (Holder) contentLayer.getChildAt(0);
                            hparam = (RelativeLayout.LayoutParams) holder.getLayoutParams();

                            Holder holderAdapter1 = (Holder) contentLayer.getChildAt(contentLayer.getChildCount() - 1);
                            RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holderAdapter1.getLayoutParams();
                            hparam.leftMargin = lparam.leftMargin + holderWidth + itemGap;
                            hparam.rightMargin = ((hparam.leftMargin + holderWidth - layoutWidth) * -1);
                            if (hparam.rightMargin > 0) {
                                hparam.rightMargin = 0;
                            }

                            // A view must be detached before it can be added again. addView
                            // without params keeps the hparam object the holder already holds, and
                            // that object is then applied below.
                            contentLayer.removeView(holder);
                            contentLayer.addView(holder);

                            // The moved holder shows the item after the rightmost holder, wrapping
                            // once at the count: after position 2 of 3 comes 0.
                            int nextPosition = holderAdapter1.getPosition() + 1;
                            if (nextPosition >= sliderAdapter.getCount()) {
                                nextPosition -= sliderAdapter.getCount();
                            }
                            holder.setPosition(nextPosition);
                            holder.load();

                            holder.setLayoutParams(hparam);
                        }
                    }

                    // The layer shift is applied whether or not any holder was recycled.
                    contentParam.leftMargin = leftMargin;
                    contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                    if (contentParam.rightMargin > 0) {
                        contentParam.rightMargin = 0;
                    }
                    contentLayer.setLayoutParams(contentParam);
                } else {
                    // Without recycling, the layer follows the finger with no limit on its margin.
                    contentParam.leftMargin = leftMargin;
                    contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                    if (contentParam.rightMargin > 0) {
                        contentParam.rightMargin = 0;
                    }
                    contentLayer.setLayoutParams(contentParam);
                }
            } else if ((x - prevPoint.x) > 0) {
                // to right
                if (enableCirculation || holderCount < itemCount) {
                    // This mirrors the leftward case: the scan from the left finds the first
                    // holder whose right edge, after the shift, passes viewport.right. With
                    // viewport.right 1740 and a new margin of 200, the holder at 1284 reaches
                    // 1940, so adaptIndex is 4 and one holder moves.
                    for (int i = 0; i < holders.size(); i++) {
                        holder = (Holder) contentLayer.getChildAt(i);
                        hparam = (RelativeLayout.LayoutParams) holder.getLayoutParams();
                        if (hparam.leftMargin + leftMargin + holderWidth > viewport.right) {
                            adaptIndex = i;
                            break;
                        }
                    }

                    if (adaptIndex > -1) {
                        StoveLogger.d("ImageSlider", "[R] ADAPTERINDEX=" + adaptIndex + ", viewport.right=" + viewport.right);

                        // Runs childCount - adaptIndex times, and each pass takes whichever child
                        // is currently rightmost.
                        for (int i = adaptIndex; i < contentLayer.getChildCount(); i++) {
                            holder = (Holder) contentLayer.getChildAt(contentLayer.getChildCount() - 1);
                            hparam = (RelativeLayout.LayoutParams) holder.getLayoutParams();

                            Holder holderAdapter1 = (Holder) contentLayer.getChildAt(0);
                            RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holderAdapter1.getLayoutParams();
                            // Placed one slot left of the current leftmost holder; -660 - 486
                            // gives -1146.
                            hparam.leftMargin = lparam.leftMargin - (holderWidth + itemGap);
                            hparam.rightMargin = ((hparam.leftMargin + holderWidth - layoutWidth) * -1);
                            if (hparam.rightMargin > 0) {
                                hparam.rightMargin = 0;
                            }

                            contentLayer.removeView(holder);
                            // Inserting at index 0 keeps the children in left-to-right order.
                            contentLayer.addView(holder, 0);

                            // Shows the item before the leftmost holder, wrapping once below 0:
                            // before position 0 of 3 comes 2.
                            int prevPosition = holderAdapter1.getPosition() - 1;
                            if (prevPosition < 0) {
                                prevPosition += sliderAdapter.getCount();
                            }
                            holder.setPosition(prevPosition);
                            holder.load();

                            holder.setLayoutParams(hparam);
                        }
                    }

                    contentParam.leftMargin = leftMargin;
                    contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                    if (contentParam.rightMargin > 0) {
                        contentParam.rightMargin = 0;
                    }
                    contentLayer.setLayoutParams(contentParam);
                } else {
                    contentParam.leftMargin = leftMargin;
                    contentParam.rightMargin = ((contentParam.leftMargin + contentParam.width - layoutWidth) * -1);
                    if (contentParam.rightMargin > 0) {
                        contentParam.rightMargin = 0;
                    }
                    contentLayer.setLayoutParams(contentParam);
                }
            }
        }
    }

    /**
     * 동시에 여러번 갱신 요청이 들어왔을 경우, 단 한번의 CALL 만 호출하여 비용을 줄이기 위한
     * 단순 CALL 지연 CLASS.
     */
    private class LazyUpdateWorker implements Runnable {
        @Override
        public void run() {
            // Any other pending copies are removed first, so several setAdapter calls within 50 ms
            // lead to a single updateDisplay.
            if (updateWorker != null) {
                removeCallbacks(updateWorker);
                if (controlReady && ImageSlider.this.sliderAdapter != null) {
                    updateDisplay();
                } else {
                    // Before the first layout, or without an adapter, it checks again every 50 ms
                    // until the control is ready.
                    postDelayed(updateWorker, 50);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// external interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return {@link ImageSlider}#adapter:: ImageSliderAdapter.
     */
    public ImageSliderAdapter<T> getAdapter() {
        return this.sliderAdapter;
    }

    /**
     * Attach the ImageSliderAdapter instance to {@link ImageSlider}.
     *
     * @param sliderAdapter The ImageSliderAdapter instance.
     */
    public void setAdapter(ImageSliderAdapter<T> sliderAdapter) {
        // The adapter is used on the next updateDisplay, not right away; nothing is laid out until
        // the first layout has run.
        this.sliderAdapter = sliderAdapter;

        if (this.updateWorker == null) {
            this.updateWorker = new LazyUpdateWorker();
        }

        // Posting is always delayed by 50 ms, and the worker removes duplicate posts when it runs.
        this.postDelayed(this.updateWorker, 50);
    }

    /**
     * @return {@link ImageSlider}#enableCirculation.
     */
    public boolean isEnableCirculation() {
        return enableCirculation;
    }

    /**
     * Circular display.
     *
     * @param enableCirculation {@link ImageSlider}#enableCirculation.
     */
    public void setEnableCirculation(boolean enableCirculation) {
        // Holder layout follows this value only the next time updateDisplay runs, which setAdapter
        // schedules; the touch listener reads it on every event.
        this.enableCirculation = enableCirculation;
    }

    /**
     * @return {@link ImageSlider}#enableOverScroll.
     */
    public boolean isEnableOverScroll() {
        return enableOverScroll;
    }

    /**
     * @param enableOverScroll {@link ImageSlider}#enableOverScroll.
     */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /**
     * @return {@link ImageSlider}#screenRotation.
     */
    public String getScreenRotation() {
        return screenRotation;
    }

    /**
     * @param screenRotation {@link ImageSlider}#screenRotation.
     */
    public void setScreenRotation(String screenRotation) {
        this.screenRotation = screenRotation;
    }

    /**
     * @return {@link ImageSlider}#startGap.
     */
    public int getStartGap() {
        // Returns pixels, while setStartGap takes dp, so passing a returned value back in converts
        // it a second time; the same holds for the end gap and the item gap.
        return startGap;
    }

    /**
     * @param startGap {@link ImageSlider}#startGap.
     */
    public void setStartGap(int startGap) {
        // Converted from dp; affects only the non-circular layout, and only on the next
        // updateDisplay.
        this.startGap = this.getPixels(startGap);
    }

    /**
     * @return {@link ImageSlider}#endGap.
     */
    public int getEndGap() {
        return endGap;
    }

    /**
     * @param endGap {@link ImageSlider}#endGap.
     */
    public void setEndGap(int endGap) {
        this.endGap = this.getPixels(endGap);
    }

    /**
     * @return {@link ImageSlider}#itemGap.
     */
    public int getItemGap() {
        return itemGap;
    }

    /**
     * Set Image Gap.
     *
     * @param itemGap Image Gap.
     */
    public void setItemGap(int itemGap) {
        // Converted from dp; used for holder spacing in both modes and for the recycling slot
        // width in calcDisplay.
        this.itemGap = this.getPixels(itemGap);
    }

    /**
     * @return {@link ImageSlider}#holderHeight.
     */
    public int getHolderHeight() {
        return holderHeight;
    }

    /**
     * Set Image Height.
     *
     * @param holderHeight Image Height.
     */
    public void setHolderHeight(int holderHeight) {
        // Stored as pixels without conversion. Set before the first layout, it replaces the 176 dp
        // default; later it takes effect on the next updateDisplay.
        this.holderHeight = holderHeight;
    }

    /**
     * @return {@link ImageSlider}#holderWidth.
     */
    public int getHolderWidth() {
        return holderWidth;
    }

    /**
     * Set Image Width.
     *
     * @param holderWidth Image Width.
     */
    public void setHolderWidth(int holderWidth) {
        // Pixels without conversion. Besides holder size, it sets the slot width used for
        // centring, recycling and the fling distance.
        this.holderWidth = holderWidth;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// animator adapter implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private class AnimatorAdapter implements Animator.AnimatorListener {
        /**
         * No-op base for Animator.AnimatorListener, so the fling's end listener overrides only
         * onAnimationEnd.
         */
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
