package widget.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Ties a {@link DrawerLayout} to the framework <code>ActionBar</code> home button:
 * the home button opens and closes the start drawer, and its indicator slides
 * along with the drawer.
 */
public abstract class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private Drawable themeIndicator;
    private Drawable indicatorDrawable;
    private final int drawerImageRes;
    private final DrawerLayout drawerLayout;
    private boolean drawerIndicatorAllowed = true;
    private boolean configChangeDone = false;
    private SlideDrawable slider;
    private final int openDrawerDescRes;
    private final int closeDrawerDescRes;
    final Activity activity;
    /**
     * One attribute, read at index 0 in loadThemeIndicator.
     */
    private static final int[] THEME_ATTRS = new int[]{android.R.attr.homeAsUpIndicator};

    /**
     * Returns whether both the application's target SDK and the device run Lollipop or later.
     *
     * @param context Application context.
     * @return boolean If it is lollipop or not.
     */
    private static boolean isLollipopOrLater(Context context) {
        // Both the target SDK and the running device must be Lollipop or later.
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Construct a new ActionBarDrawerToggle; the indicator is animated
     * only below Lollipop.
     *
     * @param activity                 The Activity hosting the drawer.
     * @param drawerLayout             The DrawerLayout to link to the given Activity's ActionBar
     * @param imageRes                 A drawable to use for the toggle.
     * @param openDrawerDescriptionRes A String resource to use for the content description
     *                                 of the open drawer action for accessibility
     * @param closeDrawerDescRes       A String resource to use for the content description
     *                                 of the close drawer action for accessibility
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int imageRes,
                                 int openDrawerDescriptionRes, int closeDrawerDescRes) {
        // The indicator slides only when not Lollipop or later.
        this(activity, drawerLayout, !isLollipopOrLater(activity), imageRes, openDrawerDescriptionRes,
                closeDrawerDescRes);
    }

    /**
     * Construct a new ActionBarDrawerToggle.
     * <p/>
     * <p>You must call  {@link #syncState()}
     * during the appropriate callbacks in your Activity for <code>ActionBarDrawerToggle</code>
     * to function properly.</p>
     *
     * @param activity                 The Activity hosting the drawer. Should
     *                                 have a ActionBar.
     * @param drawerLayout             The DrawerLayout to link to the given Activity's ActionBar
     * @param animate                  If true the indicator is shifted by a third of its
     *                                 width as the drawer slides.
     * @param imageRes                 A drawable to use for the toggle.
     * @param openDrawerDescRes        A String resource to use for the content description
     *                                 of the "open drawer" action for accessibility
     * @param closeDrawerDescRes       A String resource to use for the content description
     *                                 of the "close drawer" action for accessibility
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                 boolean animate, int imageRes, int openDrawerDescRes, int closeDrawerDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = imageRes;
        this.closeDrawerDescRes = closeDrawerDescRes;
        this.openDrawerDescRes = openDrawerDescRes;
        themeIndicator = loadThemeIndicator();

        indicatorDrawable = ContextCompat.getDrawable(activity, imageRes);
        slider = new SlideDrawable(indicatorDrawable);
        // At full offset the indicator shifts by this fraction of its width. With width 48 px,
        // that is 16 px.
        slider.setPosition(animate ? .33333334f : 0.f);
    }

    /**
     * Reads the theme's home-as-up indicator, using the action bar's
     * themed context when there is an action bar.
     *
     * @return the theme's indicator drawable.
     */
    private Drawable loadThemeIndicator() {
        Context context;
        final ActionBar ab = activity.getActionBar();
        if (ab != null) {
            context = ab.getThemedContext();
        } else {
            context = activity;
        }
        // Resolved against actionBarStyle so the action bar theme's indicator is used.
        final TypedArray a = context.obtainStyledAttributes(null, THEME_ATTRS,
                android.R.attr.actionBarStyle, 0);
        final Drawable result = a.getDrawable(0);
        // The TypedArray is recycled only after the drawable has been taken from it.
        a.recycle();
        return result;
    }

    /**
     * Sets the action bar's home-as-up indicator and its content description.
     *
     * @param indicator the indicator drawable.
     * @param contentDescRes content description string resource.
     */
    private void setActionBarIndicator(Drawable indicator, int contentDescRes) {
        final ActionBar ab = activity.getActionBar();
        // Does nothing when the activity has no action bar.
        if (ab != null) {
            ab.setHomeAsUpIndicator(indicator);
            ab.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * {@inheritDoc}
     * <p/>
     * <p>This implementation moves the drawer arrow indicator when sliding.</p>
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The offset can only grow past halfway and only shrink below it. Past halfway, 0.5 to 1
        // maps to 0 to 1, so slideOffset 0.75 gives 0.5. When closing from 1, slideOffset 0.4
        // gives min(1, 0.8) = 0.8. While opening, the offset stays 0 until halfway.
        float glyphOffset = slider.getOffset();
        if (slideOffset > 0.5f) {
            glyphOffset = Math.max(glyphOffset, Math.max(0.f, slideOffset - 0.5f) * 2);
        } else {
            glyphOffset = Math.min(glyphOffset, slideOffset * 2);
        }
        slider.setOffset(glyphOffset);
    }

    /**
     * Synchronize the state of the drawer indicator with the linked DrawerLayout.
     */
    public void syncState() {
        // Snaps to fully shifted or not shifted, discarding any partial slide offset.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            slider.setOffset(1);
        } else {
            slider.setOffset(0);
        }
        if (drawerIndicatorAllowed) {
            // The description names the action a tap would perform: close while open, open while
            // closed.
            setActionBarIndicator(slider, drawerLayout.isDrawerOpen(GravityCompat.START) ?
                    closeDrawerDescRes : openDrawerDescRes);
        }
    }

    /**
     * This method should be called from your <code>Activity</code>'s
     * {@link Activity#onConfigurationChanged(android.content.res.Configuration) onConfigurationChanged}
     * method to allow the toggle to handle configuration changes.
     *
     * @param newConfig The new configuration provided by onConfigurationChanged
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Reload the indicator drawables
        if (!configChangeDone) {
            themeIndicator = loadThemeIndicator();
        }
        indicatorDrawable = ContextCompat.getDrawable(activity, drawerImageRes);
        // Reapplies offset, indicator and description for the new configuration.
        syncState();
    }

    /**
     * This method should be called from your <code>Activity</code>'s
     * {@link Activity#onOptionsItemSelected(MenuItem) onOptionsItemSelected}
     * method to handle the indicator click and open drawer.
     *
     * @param item The MenuItem that was clicked
     * @return True if the event was consumed by the drawable toggle
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item or any other id is not consumed.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerIndicatorAllowed) {
                // Visibility rather than open state is tested, so a tap during a slide closes the
                // drawer.
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                // Consumed only when the indicator is allowed. Otherwise false lets the activity
                // handle home.
                return true;
            }
        }
        return false;
    }

    /**
     * An inset drawable that slides horizontally with the drawer offset.
     */
    private class SlideDrawable extends InsetDrawable implements Drawable.Callback {
        private final boolean mirrored;
        private float offset;
        private final Rect bounds;
        private float position;

        /**
         * Wraps the given drawable without insets.
         *
         * @param wrapped the drawable to wrap.
         */
        SlideDrawable(Drawable wrapped) {
            super(wrapped, 0);
            // While this is true, the RTL flip in draw is skipped.
            mirrored = true;
            bounds = new Rect();
        }


        public float getOffset() {
            return offset;
        }


        /**
         * Sets the fraction of the width by which the drawable slides, and redraws.
         *
         * @param position slide fraction.
         */
        public void setPosition(float position) {
            this.position = position;
            invalidateSelf();
        }

        /**
         * Sets the current slide offset and redraws.
         *
         * @param offset slide offset.
         */
        public void setOffset(float offset) {
            // Not clamped. onDrawerSlide and syncState keep it within 0 to 1.
            this.offset = offset;
            invalidateSelf();
        }

        /**
         * Draws the wrapped drawable shifted by position and offset,
         * in the layout direction of the window.
         *
         * @param canvas canvas object.
         */
        @Override
        public void draw(Canvas canvas) {
            // Reuses one Rect so draw allocates nothing.
            copyBounds(bounds);
            canvas.save();

            // Read on every draw, so a change of layout direction applies without rebuilding the
            // drawable.
            boolean isLayoutRTL = ViewCompat.getLayoutDirection(activity.getWindow().getDecorView())
                    == ViewCompat.LAYOUT_DIRECTION_RTL;
            final int flipRtl = isLayoutRTL ? -1 : 1;
            final int width = bounds.width();

            // With width 48, position 1/3 and offset 0.5, this shifts 8 px left in LTR and 8 px
            // right in RTL.
            canvas.translate(-position * width * offset * flipRtl, 0);

            // In RTL layouts, flip the drawable unless it is already mirrored.
            if (isLayoutRTL && !mirrored) {
                // Translating by the width before scaling by -1 mirrors the image within its own
                // bounds.
                canvas.translate(width, 0);
                canvas.scale(-1, 1);
            }

            super.draw(canvas);
            // Pairs with save so the translate and scale do not leak to later drawing.
            canvas.restore();
        }
    }
}
