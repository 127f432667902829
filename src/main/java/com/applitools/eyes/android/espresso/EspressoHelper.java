/*
 * Gathers device, activity and screen data for an Espresso test and renders the current activity
 * into bitmaps. Queries run as Espresso ViewActions on the root view, so they execute on the main
 * thread and copy their result into a one-element array that is read once perform returns.
 * Screenshots draw the window's decor view on the main thread and crop off the status bar and,
 * optionally, the action bar. They then paste in a snapshot of any Google Map found, obtained
 * through the map's asynchronous callbacks. In drawGoogleMaps a missing Play Services maps library
 * is reported by a printed stack trace rather than a thrown exception.
 */
package com.applitools.eyes.android.espresso;

import static androidx.test.espresso.matcher.ViewMatchers.isDisplayed;
import static androidx.test.espresso.matcher.ViewMatchers.isRoot;
import static androidx.test.espresso.matcher.ViewMatchers.withClassName;
import static org.hamcrest.core.StringEndsWith.endsWith;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.espresso.Espresso;
import androidx.test.espresso.NoMatchingViewException;
import androidx.test.espresso.UiController;
import androidx.test.espresso.ViewAction;

import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.common.exceptions.ObjectNotFoundException;
import com.applitools.eyes.android.espresso.exceptions.PlayServicesException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.hamcrest.Matcher;

/**
 * Helper class for managing Espresso capabilities.
 */
abstract class EspressoHelper {

    /**
     * @return The viewport size (width, height) as reported by the Android system.
     */
    static int[] getViewportSize() {
        // The array lets the anonymous ViewAction write both values back. Espresso's perform
        // blocks until the action has run, so size is filled when it is returned.
        final int[] size = new int[2];
        Espresso.onView(isRoot()).perform(new ViewAction() {
            @Override
            public Matcher<View> getConstraints() {
                // Espresso refuses to run the action unless the root view is displayed, and the
                // perform call fails instead.
                return isDisplayed();
            }

            @Override
            public void perform(UiController uiController, View view) {
                Activity activity = getActivityFromView(view);
                if (activity == null) {
                    throw new IllegalStateException("Could not get activity!");
                }

                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                size[0] = displayMetrics.widthPixels;
                // Height excludes the status bar: a 1080 x 2280 px display with a 63 px status bar
                // gives [1080, 2217].
                size[1] = displayMetrics.heightPixels - getStatusBarHeight(activity);
            }

            @Override
            public String getDescription() {
                return "Get device viewport size";
            }
        });
        return size;
    }

    static Activity getCurrentActivity() {
        final Activity[] holder = {null};
        Espresso.onView(isRoot()).perform(new ViewAction() {
            @Override
            public Matcher<View> getConstraints() {
                return isDisplayed();
            }

            @Override
            public void perform(UiController uiController, View view) {
                // Unlike getViewportSize, a null activity is returned as is rather than raising an
                // error, on API levels where getActivityFromView can return null.
                holder[0] = getActivityFromView(view);
            }

            @Override
            public String getDescription() {
                return "Get device screen size";
            }
        });
        return holder[0];
    }

    /**
     * From API 24 (N) the search starts at the content frame's context and may return null. Below
     * that it starts at the view's own context and throws instead of returning null.
     */
    private static Activity getActivityFromView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getActivityFromContext(view.findViewById(android.R.id.content).getContext());
        } else {
            Activity activity = getActivityFromContext(view.getContext());
            if (activity == null) {
                throw new IllegalStateException("Could not get activity!");
            }
            return activity;
        }

    }

    /**
     * Returns the displayed view the matcher selects. A matcher with no match becomes
     * ObjectNotFoundException, while a match that fails the isDisplayed constraint surfaces as
     * Espresso's own error.
     */
    static View findView(final Matcher matcher) {
        final View[] holder = {null};
        try {
            Espresso.onView(matcher).perform(new ViewAction() {
                @Override
                public Matcher<View> getConstraints() {
                    return isDisplayed();
                }

                @Override
                public void perform(UiController uiController, View view) {
                    holder[0] = view;
                }

                @Override
                public String getDescription() {
                    return "";
                }
            });
        } catch (NoMatchingViewException e) {
            throw new ObjectNotFoundException(String.format("Object not found by specified matcher [%s]", matcher));
        }
        return holder[0];
    }

    /**
     * Raw display height in pixels from the default display, with no status bar removed; the
     * screenshot crops below use it as their bottom edge.
     */
    static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    /**
     * Walks down the ContextWrapper chain through getBaseContext until an Activity is found.
     * Returns null for a null context, or for a chain that ends in a context that is neither an
     * Activity nor a wrapper.
     */
    private static Activity getActivityFromContext(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    static String getActivityName() {
        final String[] holder = {""};
        Espresso.onView(isRoot()).perform(new ViewAction() {
            @Override
            public Matcher<View> getConstraints() {
                return isDisplayed();
            }

            @Override
            public void perform(UiController uiController, View view) {
                Activity activity = getActivityFromView(view);

                if (activity == null) {
                    throw new IllegalStateException("Could not get activity!");
                }

                // Only the simple class name is kept, without its package.
                holder[0] = activity.getClass().getSimpleName();
            }

            @Override
            public String getDescription() {
                return "Get activity name";
            }
        });
        return holder[0];
    }

    static String getApplicationName() {
        final String[] holder = {""};
        Espresso.onView(isRoot()).perform(new ViewAction() {
            @Override
            public Matcher<View> getConstraints() {
                return isDisplayed();
            }

            @Override
            public void perform(UiController uiController, View view) {
                Activity activity = getActivityFromView(view);

                if (activity == null) {
                    throw new IllegalStateException("Could not get activity!");
                }
                // Reads the label whether it is a string resource or plain text.
                holder[0] = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
            }

            @Override
            public String getDescription() {
                return "Get application name";
            }
        });
        return holder[0];
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, so the height falls back to 0 and nothing is cropped for it.
     */
    static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * For an AppCompatActivity the support action bar is checked, otherwise the framework bar.
     * Either way the theme's actionBarSize attribute is resolved and converted to pixels for the
     * current density. Returns 0 when the bar is absent or hidden, or the attribute does not
     * resolve.
     */
    private static int getActionBarHeight(Activity activity) {
        int actionBarHeight = 0;
        if (activity instanceof AppCompatActivity) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null
                    && ((AppCompatActivity) activity).getSupportActionBar().isShowing()) {
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
                }
            }
        } else {
            if (activity.getActionBar() != null
                    && activity.getActionBar().isShowing()) {
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
                }
            }
        }
        return actionBarHeight;
    }

    /**
     * Draws the whole decor view into an ARGB_8888 bitmap of the same size, then crops it. Full
     * screen keeps everything from the top down to the display height. Otherwise the status bar is
     * cut off the top, and so is the action bar when includeActionBar is false. Any Google Map is
     * painted into the cropped result before it is returned.
     */
    static Bitmap captureScreenshot(final Activity activity, boolean isFullScreen, boolean includeActionBar) throws IOException {

        final View decorView = activity.getWindow().getDecorView();
        final Bitmap screenshot = Bitmap.createBitmap(decorView.getWidth(),
                decorView.getHeight(), Bitmap.Config.ARGB_8888);

        // On the main thread the view is drawn directly. From any other thread the draw is posted
        // to the UI thread, and this thread blocks on the latch until it finishes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            activity.getWindow().getDecorView().draw(new Canvas(screenshot));
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final RuntimeException[] drawError = {null};
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A draw exception is kept and thrown below; the latch is still
                        // released, so the wait cannot hang.
                        activity.getWindow().getDecorView().draw(new Canvas(screenshot));
                    } catch (RuntimeException e) {
                        drawError[0] = e;
                    } finally {
                        latch.countDown();
                    }
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException("Error while getting screenshot ", e);
            }
            if (drawError[0] != null) {
                // A draw failure on the UI thread is rethrown here, on the caller's thread.
                throw drawError[0];
            }
        }

        Bitmap screenshotOnScreenBitmap = null;
        if (!isFullScreen) {
            int statusBarHeight = getStatusBarHeight(activity);
            // With includeActionBar true only the status bar is cropped. Example: a 63 px status
            // bar, a 147 px action bar, a 2280 px display and includeActionBar false give
            // heightToCrop 210 and a bitmap 2070 px tall starting at y 210.
            int heightToCrop = includeActionBar? statusBarHeight : statusBarHeight + getActionBarHeight(activity);
            screenshotOnScreenBitmap = Bitmap.createBitmap(screenshot, 0, heightToCrop,
                    screenshot.getWidth(), getDisplayHeight(activity) - heightToCrop);
        } else {
            // Keeps rows from 0 up to the display height; any decor-view rows beyond heightPixels
            // are dropped.
            screenshotOnScreenBitmap = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(),
                    getDisplayHeight(activity));
        }
        // The map is painted into the already cropped bitmap, so its position is shifted by the
        // same crop. This call can block for up to 15 seconds while a map snapshot arrives.
        drawGoogleMaps(activity, isFullScreen, includeActionBar, screenshotOnScreenBitmap);
        return screenshotOnScreenBitmap;
    }

    /**
     * Returns {left, top, width, height}, with left and top in screen coordinates; callers use
     * only the first two.
     */
    private static int[] getViewBounds(View view) {
        int[] bounds = new int[4];
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        bounds[0] = coordinates[0];
        bounds[1] = coordinates[1];
        bounds[2] = view.getWidth();
        bounds[3] = view.getHeight();
        return bounds;
    }

    /**
     * Draws the full decor view, uncropped, and cuts out the region, so region coordinates are in
     * decor-view pixels that still include the status bar. A region reaching past the bitmap makes
     * createBitmap throw IllegalArgumentException. No map snapshot is painted here.
     */
    static Bitmap captureRegion(final Activity activity, Region region) throws IOException {

        final View decorView = activity.getWindow().getDecorView();
        final Bitmap screenshot = Bitmap.createBitmap(decorView.getWidth(),
                decorView.getHeight(), Bitmap.Config.ARGB_8888);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            activity.getWindow().getDecorView().draw(new Canvas(screenshot));
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final RuntimeException[] drawError = {null};
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.getWindow().getDecorView().draw(new Canvas(screenshot));
                    } catch (RuntimeException e) {
                        drawError[0] = e;
                    } finally {
                        latch.countDown();
                    }
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException("Error while getting screenshot ", e);
            }
            if (drawError[0] != null) {
                throw drawError[0];
            }
        }

        // Region.FULL_WIDTH stands for the decor view's full width; any other width is used as
        // given.
        int width = region.getWidth() == Region.FULL_WIDTH ? decorView.getWidth() : region.getWidth();
        return Bitmap.createBitmap(screenshot,
                region.getLeft(), region.getTop(), width, region.getHeight());
    }

    /**
     * Looks for a map first as a displayed view whose class name ends with MapView. Failing that,
     * it takes the first SupportMapFragment of a FragmentActivity. It then asks for the map on the
     * UI thread. Once the map is ready and loaded, its snapshot is drawn onto target at the map's
     * screen position and holder is set, which ends the wait at the bottom.
     */
    private static void drawGoogleMaps(final Activity activity, final boolean isFullScreen, final boolean includeActionBar, final Bitmap target) throws ObjectNotFoundException {
        int[] bounds;
        boolean googleMapsExist = true;
        final AtomicReference<Bitmap> holder = new AtomicReference<>();

        View view = null;
        try {
            // A missing map is not an error. An absent Play Services maps library shows up as
            // NoClassDefFoundError when the MapView class is touched.
            view = findView(withClassName(endsWith(MapView.class.getSimpleName())));
        } catch (ObjectNotFoundException e) {
            // no logs if map not exist
        } catch (NoClassDefFoundError e) {
            reportPlayServicesMissing();
        }


        final View finalView = view;
        // The matched view is used only if it is an actual MapView; otherwise the fragment search
        // below runs.
        if (finalView != null && finalView instanceof MapView) {
            bounds = getViewBounds(finalView);
            final int[] finalBounds = bounds;
            final OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(Bitmap bitmap) {
                                    Canvas canvas = new Canvas(target);
                                    int yMapLocation = finalBounds[1];
                                    // The map's position moves up by what was cropped. A map at
                                    // screen y 400 with a 63 px status bar, not full screen and
                                    // includeActionBar true, is drawn at y 337.
                                    yMapLocation = isFullScreen ? yMapLocation : yMapLocation - getStatusBarHeight(activity);
                                    // Subtracts the action bar only when it was cropped too.
                                    yMapLocation = isFullScreen || includeActionBar ? yMapLocation : yMapLocation - getActionBarHeight(activity);

                                    canvas.drawBitmap(bitmap, finalBounds[0], yMapLocation, null);

                                    holder.set(target);
                                }
                            });
                        }
                    });

                }
            };
            // getMapAsync is requested from the UI thread; the callbacks arrive later while this
            // thread waits below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MapView) finalView).getMapAsync(readyCallback);
                }
            });
        } else if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // With no fragments there is no map to wait for, so the method returns without
            // waiting.
            if (fragments == null || fragments.isEmpty()) {
                return;
            }
            // only wait for a snapshot when a map fragment was found
            googleMapsExist = false;
            for (final Fragment fragment : fragments) {
                try {
                    if (fragment instanceof SupportMapFragment) {

                        // Bounds come from the fragment's view, and the loop stops at the first
                        // SupportMapFragment.
                        bounds = getViewBounds(fragment.getView());
                        final int[] finalBounds = bounds;


                        final OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap map) {
                                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                            @Override
                                            public void onSnapshotReady(Bitmap bitmap) {
                                                Canvas canvas = new Canvas(target);

                                                int yMapLocation = finalBounds[1];
                                                yMapLocation = isFullScreen ? yMapLocation : yMapLocation - getStatusBarHeight(activity);
                                                yMapLocation = isFullScreen || includeActionBar ? yMapLocation : yMapLocation - getActionBarHeight(activity);

                                                canvas.drawBitmap(bitmap, finalBounds[0], yMapLocation, null);
                                                holder.set(target);
                                            }
                                        });
                                    }
                                });

                            }
                        };

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SupportMapFragment) fragment).getMapAsync(readyCallback);
                            }
                        });
                        googleMapsExist = true;
                        break;
                    }
                } catch (NoClassDefFoundError e) {
                    // Without the maps library no snapshot will come, so the wait is skipped.
                    googleMapsExist = false;
                    reportPlayServicesMissing();
                    break;
                }
            }
        } else {
            googleMapsExist = false;
        }

        // Polls holder for up to 15000 ms. When time runs out it returns anyway, leaving target
        // without the map and raising nothing.
        if (googleMapsExist) {
            long start = System.currentTimeMillis();
            while (holder.get() == null && System.currentTimeMillis() - start <= 15000) {
            }
        }
    }

    /**
     * Builds and catches a PlayServicesException only to print its stack trace, so the capture
     * goes on without the map.
     */
    private static void reportPlayServicesMissing() {
        try {
            throw new PlayServicesException("If you want to see Google Maps in your screenshots please add 'com.google.android.gms:play-services-maps:+' as dependency");
        } catch (PlayServicesException e) {
            e.printStackTrace();
        }
    }

}
