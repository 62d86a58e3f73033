package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out in one row, left to right, with dividerWidth pixels
 * between them, and scrolls sideways by drag and fling. Only the views that can be seen are
 * attached; views that scroll out are kept and handed back to the adapter as convert views. A tap
 * on an item goes to the {@link AdapterView.OnItemClickListener} set on the list.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter = null;

    /**
     * Gap between two items (px).
     */
    private int dividerWidth = 0;

    /**
     * Adapter position of the first attached child.
     */
    private int firstPosition = 0;

    /**
     * Left edge of the first attached child, relative to this view.
     */
    private int firstLeft = 0;

    /**
     * Scroll offset (px from the start of the row) the children are laid out at, and the one a
     * drag or fling asks for. The next layout moves the children by their difference.
     */
    private int currentX = 0;
    private int nextX = 0;

    /**
     * Largest scroll offset; known once the last item has been attached.
     */
    private int maxX = Integer.MAX_VALUE;

    /**
     * Set when the adapter's data changed (back to the start) or the sizes changed (children are
     * measured again where they are).
     */
    private boolean dataChanged = false;
    private boolean needRebuild = false;

    private boolean observerRegistered = false;

    private final SparseArray<LinkedList<View>> recycled = new SparseArray<LinkedList<View>>();

    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }
    };

    private final Runnable layoutRequester = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal(context);
    }

    private void initInternal(Context context) {
        this.scroller = new Scroller(context);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// external interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        unregisterObserver();
        this.adapter = adapter;
        if (getWindowToken() != null) {
            registerObserver();
        }
        this.recycled.clear();
        this.dataChanged = true;
        requestLayout();
    }

    /**
     * @param dividerWidth Gap between two items (px).
     */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        this.needRebuild = true;
        requestLayout();
    }

    /**
     * The list has no selected item: a tap goes straight to the item click listener.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row so the item at position starts at the left edge (as far as the row allows).
     */
    @Override
    public void setSelection(int position) {
        if (this.adapter == null || position < 0 || position >= this.adapter.getCount()) {
            return;
        }
        int offset = 0;
        for (int i = 0; i < position; i++) {
            View child = obtainView(i);
            measureChild(child);
            offset += child.getMeasuredWidth() + this.dividerWidth;
            recycleView(i, child);
        }
        this.scroller.forceFinished(true);
        recycleAllChildren();
        this.firstPosition = position;
        this.firstLeft = 0;
        this.currentX = offset;
        this.nextX = offset;
        requestLayout();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// touch
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event once; the children still get them as usual.
        boolean handled = this.gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// measure and layout
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a fixed height, the list is as tall as its first item.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && this.adapter != null && this.adapter.getCount() > 0) {
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycleView(0, child);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (this.adapter == null) {
            recycleAllChildren();
            return;
        }

        if (this.dataChanged) {
            // New data starts again at the first item.
            this.dataChanged = false;
            this.needRebuild = false;
            this.scroller.forceFinished(true);
            recycleAllChildren();
            this.recycled.clear();
            this.firstPosition = 0;
            this.firstLeft = 0;
            this.currentX = 0;
            this.nextX = 0;
            this.maxX = Integer.MAX_VALUE;
        } else if (changed || this.needRebuild) {
            // The children are measured again from the same first item and offset.
            this.needRebuild = false;
            recycleAllChildren();
            this.maxX = Integer.MAX_VALUE;
        }

        if (this.scroller.computeScrollOffset()) {
            this.nextX = this.scroller.getCurrX();
        }
        if (this.nextX <= 0) {
            this.nextX = 0;
            this.scroller.forceFinished(true);
        }
        if (this.nextX >= this.maxX) {
            this.nextX = this.maxX;
            this.scroller.forceFinished(true);
        }

        this.firstLeft -= (this.nextX - this.currentX);

        fillRight();
        fillLeft();

        // Once the last item is attached the end of the row is known: the scroll stops where the
        // last item's right edge meets the list's right edge.
        if (getChildCount() > 0 && this.firstPosition + getChildCount() == this.adapter.getCount()) {
            int contentRight = rightEdge() - this.dividerWidth;
            this.maxX = Math.max(0, this.nextX + contentRight - getWidth());
            if (this.nextX > this.maxX) {
                this.firstLeft += this.nextX - this.maxX;
                this.nextX = this.maxX;
                this.scroller.forceFinished(true);
                fillLeft();
            }
        }

        removeHiddenChildren();
        positionChildren();
        this.currentX = this.nextX;

        if (!this.scroller.isFinished()) {
            post(this.layoutRequester);
        }
    }

    /**
     * Right edge of the attached children plus one divider, i.e. where the next item would start.
     */
    private int rightEdge() {
        int edge = this.firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            edge += getChildAt(i).getMeasuredWidth() + this.dividerWidth;
        }
        return edge;
    }

    private void fillRight() {
        int edge = rightEdge();
        int position = this.firstPosition + getChildCount();
        while (edge < getWidth() && position < this.adapter.getCount()) {
            View child = obtainView(position);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth() + this.dividerWidth;
            position++;
        }
    }

    private void fillLeft() {
        while (this.firstLeft > 0 && this.firstPosition > 0) {
            this.firstPosition--;
            View child = obtainView(this.firstPosition);
            addAndMeasureChild(child, 0);
            this.firstLeft -= child.getMeasuredWidth() + this.dividerWidth;
        }
    }

    private void removeHiddenChildren() {
        // Children wholly past the left edge.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            int width = child.getMeasuredWidth() + this.dividerWidth;
            if (this.firstLeft + width > 0) {
                break;
            }
            this.firstLeft += width;
            removeViewInLayout(child);
            recycleView(this.firstPosition, child);
            this.firstPosition++;
        }

        // Children wholly past the right edge.
        while (getChildCount() > 0) {
            int last = getChildCount() - 1;
            View child = getChildAt(last);
            int childLeft = rightEdge() - this.dividerWidth - child.getMeasuredWidth();
            if (childLeft < getWidth()) {
                break;
            }
            removeViewInLayout(child);
            recycleView(this.firstPosition + last, child);
        }
    }

    private void positionChildren() {
        int childLeft = this.firstLeft;
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Items are centred vertically.
            int childTop = getPaddingTop() + (innerHeight - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
            childLeft += width + this.dividerWidth;
        }
    }

    private void addAndMeasureChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureChild(child);
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (params != null) {
            width = params.width;
            height = params.height;
        }
        int innerHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());

        int widthSpec;
        if (width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int heightSpec;
        if (height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// view recycling
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private View obtainView(int position) {
        View convertView = null;
        int type = this.adapter.getItemViewType(position);
        if (type >= 0) {
            LinkedList<View> views = this.recycled.get(type);
            if (views != null && !views.isEmpty()) {
                convertView = views.removeFirst();
            }
        }
        return this.adapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        int type = this.adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        LinkedList<View> views = this.recycled.get(type);
        if (views == null) {
            views = new LinkedList<View>();
            this.recycled.put(type, views);
        }
        views.addLast(view);
    }

    private void recycleAllChildren() {
        if (this.adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                int position = this.firstPosition + i;
                if (position < this.adapter.getCount()) {
                    recycleView(position, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// adapter observer: kept only while attached, since an adapter held by the screen can outlive
    /// this view (a rebuilt layout sets the same adapter on a new list)
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private void registerObserver() {
        if (this.adapter != null && !this.observerRegistered) {
            this.adapter.registerDataSetObserver(this.dataObserver);
            this.observerRegistered = true;
        }
    }

    private void unregisterObserver() {
        if (this.adapter != null && this.observerRegistered) {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        }
        this.observerRegistered = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
        // Changes made while detached were not observed.
        this.dataChanged = true;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterObserver();
        removeCallbacks(this.layoutRequester);
        super.onDetachedFromWindow();
    }
}
