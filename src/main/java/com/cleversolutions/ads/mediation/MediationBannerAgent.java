package com.cleversolutions.ads.mediation;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.basement.CASHandler;

import kotlin.Unit;

/**
 * A banner placement: chooses a size that fits the one asked for, and shows its view in the
 * container that the manager gives it.
 */
public abstract class MediationBannerAgent extends MediationAgent {
    private AdSize size = AdSize.BANNER;
    private AdSize loadedSize = AdSize.BANNER;
    private int loadedSizeIndex = -1;
    private boolean refreshable;
    private final int loadingMode;
    private volatile boolean visible = false;
    @Nullable
    private ViewGroup container;
    @Nullable
    private View attachedView;

    public MediationBannerAgent() {
        this(true, 2);
    }

    public MediationBannerAgent(boolean isRefreshable, int loadingMode) {
        this.refreshable = isRefreshable;
        this.loadingMode = loadingMode;
    }

    public AdSize getSize() {
        return size;
    }

    public final void setSize(AdSize size) {
        this.size = size;
    }

    public final void setContainer(@Nullable ViewGroup container) {
        this.container = container;
    }

    public AdSize getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(AdSize loadedSize) {
        this.loadedSize = loadedSize;
    }

    public int getLoadedSizeIndex() {
        return loadedSizeIndex;
    }

    /**
     * Chooses the largest point that fits the size asked for and returns its index;
     * -1 and a failed load when none fits.
     */
    public int findClosestSize(Point[] points) {
        int best = -1;
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            if (point.x <= size.getWidth() && point.y <= size.getHeight()
                    && (best < 0 || point.x * point.y > points[best].x * points[best].y)) {
                best = i;
            }
        }
        if (best < 0) {
            onAdWrongSize();
            return -1;
        }
        loadedSizeIndex = best;
        loadedSize = new AdSize(points[best].x, points[best].y, size.isAdaptive());
        return best;
    }

    /**
     * Chooses among BANNER, LEADERBOARD and MEDIUM_RECTANGLE; false when none fits.
     */
    public boolean validateSize() {
        return findClosestSize(new Point[]{
                new Point(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight()),
                new Point(AdSize.LEADERBOARD.getWidth(), AdSize.LEADERBOARD.getHeight()),
                new Point(AdSize.MEDIUM_RECTANGLE.getWidth(), AdSize.MEDIUM_RECTANGLE.getHeight())
        }) >= 0;
    }

    public void onAdWrongSize() {
        onAdFailedToLoad("Wrong size");
    }

    @Nullable
    public View getView() {
        return null;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * The fetched price is above the floor.
     */
    public boolean isOverpriced() {
        return price > getFloorEcpm();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void requestAd() {
        state = LOADING;
    }

    @Override
    public void showAd() {
        attachView();
        visible = true;
        onAdShown();
    }

    public void hideAd() {
        detachView();
        visible = false;
    }

    /**
     * Puts the view at the bottom centre of the container, in the loaded size.
     */
    public void attachView() {
        View view = getView();
        ViewGroup target = container;
        if (view == null || target == null || view.getParent() == target) return;
        detachView();
        Context context = target.getContext();
        target.addView(view, new FrameLayout.LayoutParams(loadedSize.widthPixels(context),
                loadedSize.heightPixels(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        attachedView = view;
    }

    /**
     * Removes the view that was attached, and the current view, from their parents.
     */
    public void detachView() {
        removeFromParent(attachedView);
        removeFromParent(getView());
        attachedView = null;
    }

    /**
     * Returns the seconds to wait before the next request.
     */
    public float onRefreshed() {
        return 0f;
    }

    public void destroyMainThread(@Nullable Object target) {
        if (target == null) return;
        CASHandler.main(0L, () -> {
            onDestroyMainThread(target);
            return Unit.INSTANCE;
        });
    }

    public void onDestroyMainThread(Object target) {
        removeFromParent(target);
    }

    private static void removeFromParent(@Nullable Object target) {
        if (target instanceof View && ((View) target).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) target).getParent()).removeView((View) target);
        }
    }
}
