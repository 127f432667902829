package com.applitools.eyes.android.espresso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.applitools.eyes.android.common.EyesScreenshot;
import com.applitools.eyes.android.common.Property;
import com.applitools.eyes.android.common.RectangleSize;
import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.common.exceptions.ObjectNotFoundException;
import com.applitools.eyes.android.common.utils.ArgumentGuard;
import com.applitools.eyes.android.core.EyesBase;
import com.applitools.eyes.android.core.ScreenshotProvider;
import com.applitools.eyes.android.espresso.exceptions.GoogleMapScreenshotTimeoutException;
import com.applitools.eyes.android.espresso.exceptions.PlayServicesException;
import com.applitools.eyes.android.espresso.utils.ImageUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import org.hamcrest.Matcher;

/**
 * The main API gateway for the SDK.
 */
public class Eyes extends EyesBase {

    /**
     * Reported to the server as the base agent id through getBaseAgentId.
     */
    private static final String BASE_AGENT_ID = "eyes.android.espresso/1.0";

    /**
     * Defaults to true, so getScreenshot takes its first branch unless the caller turns this off.
     */
    private boolean forceFullPageScreenshot = true;

    @Override
    protected String getBaseAgentId() {
        return BASE_AGENT_ID;
    }

    /**
     * The server URL goes unchanged to EyesBase.
     */
    public Eyes(URI serverUrl) {
        super(serverUrl);
    }

    /**
     * Uses the default server URL provided by EyesBase.
     */
    public Eyes() {
        this(getDefaultServerUrl());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RectangleSize getViewportSize() {
        // Throws unless a test has been opened, because the size is read from the live root view.
        ArgumentGuard.isValidState(getIsOpen(), "Eyes not open");
        // Index 0 is the width and index 1 is the height in pixels, with the status bar already
        // subtracted.
        int[] viewportSize = EspressoHelper.getViewportSize();
        return new RectangleSize(viewportSize[0], viewportSize[1]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setViewportSize(RectangleSize size) {
        // Only stores the size; nothing on the device is resized.
        mViewportSize = size;
    }

    /**
     * Enables frame based screenshot or full page screenshot.
     */
    public void setForceFullPageScreenshot(boolean forceFullPageScreenshot) {
        // The value is read on each getScreenshot call, so a change applies to the next check.
        this.forceFullPageScreenshot = forceFullPageScreenshot;
    }

    public boolean getForceFullPageScreenshot() {
        return forceFullPageScreenshot;
    }

    /**
     * Starts a test (Should be called before each test/screen).
     *
     * @param testName The name of the test/screen.
     */
    public void open (final String testName) {
        // The app name is read from the current activity's label, so an activity must be on
        // screen.
        open (EspressoHelper.getApplicationName(), testName);
    }


    /**
     * Starts a test (Should be called before each test/screen).
     *
     * @param appName  The name of the application under test.
     * @param testName The name of the test case for the given application.
     */
    public void open (String appName, String testName) {
        // A null viewport size is passed on to openBase.
        open(appName, testName, (RectangleSize) null);
    }

    protected void open (String appName, String testName, RectangleSize viewportSize) {
        // When disabled, nothing is opened, and later check calls also return early.
        if (getIsDisabled()) {
            mLogger.verbose("Ignored");
            return;
        }

        // The last argument to openBase is passed as null.
        openBase(appName, testName, viewportSize, null);
    }

    public void addProperty(String name, String value){
        // Properties are appended without checking for duplicates, so adding the same name twice
        // keeps both.
        mProperties.add(new Property(name, value));
    }


    /**
     * Takes a snapshot of the application under test and matches it with the expected output.
     */
    public void checkWindow() {
        // A null tag is logged as 'null' and passed through unchanged.
        checkWindow(null);
    }

    /**
     * Takes a snapshot of the application under test and matches it with the expected output.
     *
     * @param tag Optional tag to be associated with the match.
     */
    public void checkWindow(String tag) {
        if (getIsDisabled()) {
            mLogger.log(String.format("CheckWindow('%s'): Ignored", tag));
            return;
        }

        mLogger.log(String.format("CheckWindow('%s')", tag));
        // DefaultCheckTarget supplies the image and region, so the base class takes its own
        // screenshot.
        DefaultCheckTarget checkTarget = new DefaultCheckTarget() {};
        // The false argument is passed the same way by every check method here.
        super.checkWindowBase(checkTarget, tag, false);
    }

    /**
     * Visually matches the region of the application under test that corresponds to {@code region}.
     *
     * @param region The region/coordinates to match when looking for the control in the current snapshot.
     */
    public void checkRegion (final Region region) {
        checkRegion(region, null);
    }

    /**
     * Visually matches the region of the application under test that corresponds to {@code region}.
     *
     * @param region The region/coordinates to match when looking for the control in the current snapshot.
     * @param tag    An optional tag to be associated with this match.
     */
    public void checkRegion (final Region region, String tag) {
        if (getIsDisabled()) {
            mLogger.log(String.format("CheckRegion([%s], '%s'): Ignored", region, tag));
            return;
        }

        // Checked after the disabled test, so a null region is accepted while Eyes is disabled.
        ArgumentGuard.notNull(region, "region");

        mLogger.verbose(String.format("CheckRegion([%s], '%s')", region, tag));
        // The image is null here, so the base class captures the screen and matches only this
        // region.
        NullImageRegionProvider checkTarget = new NullImageRegionProvider() {
            @Override
            public Region getRegion() {
                return region;
            }
        };
        // The region is captured by the anonymous provider and read when the base class asks for
        // it.
        super.checkWindowBase(checkTarget, tag, false);
    }

    /**
     * Visually matches the region of the application under test that corresponds to {@code view}.
     *
     * @param matcher The hamcrest matcher used to locate a region of the application under test.
     */
    public void checkRegion (final Matcher matcher) {
        checkRegion(matcher, null);
    }

    /**
     * Visually matches the region of the application under test that corresponds to {@code matcher}.
     *
     * @param matcher The hamcrest matcher used to locate a region of the application under test.
     * @param tag     An optional tag to be associated with this match.
     */
    public void checkRegion (final Matcher matcher, String tag) {
        if (getIsDisabled()) {
            mLogger.log(String.format("CheckRegion([%s], '%s'): Ignored", matcher, tag));
            return;
        }

        // Checked after the disabled test, so a null matcher is accepted while Eyes is disabled.
        ArgumentGuard.notNull(matcher, "matcher");

        mLogger.verbose(String.format("CheckRegion([%s], '%s')", matcher, tag));

        // The view is looked up now, not when the image is requested. It sits in a one-element
        // array so getImage can replace it with the scroll child.
        final View[] viewRef = {EspressoHelper.findView(matcher)};
        BaseRegionProvider checkTarget = new BaseRegionProvider() {
            @Override
            public String getImage() {
                // For a scroll container, the first child is rendered, so content beyond the
                // visible area is captured. The array is updated in place, so a second call does
                // not unwrap the view again.
                if (viewRef[0] instanceof ScrollView) {
                    viewRef[0] = ((ScrollView) viewRef[0]).getChildAt(0);
                } else if (viewRef[0] instanceof NestedScrollView) {
                    viewRef[0] = ((NestedScrollView) viewRef[0]).getChildAt(0);
                }
                // The view is drawn off-screen at its own laid-out size, not copied from the
                // display.
                final Bitmap bitmap = renderView(viewRef[0]);
                return ImageUtils.bitmapToString(bitmap);
            }
        };
        super.checkWindowBase(checkTarget, tag, false);
    }

    /**
     * Visually matches the GoogleMap shown in a map fragment.
     *
     * @param fragmentId  The id of the map fragment.
     * @param googleMapFragmentOfSupportLibraryUsed
     *                    True if your app using com.google.android.gms.maps.SupportMapFragment of support library,
     *                    otherwise - false.
     */
    public void checkGoogleMapFragment(final int fragmentId, final boolean googleMapFragmentOfSupportLibraryUsed) {
        // The default timeout is 15000 ms, with no tag.
        checkGoogleMapFragment(fragmentId, googleMapFragmentOfSupportLibraryUsed, null, 15000);
    }
    /**
     * Visually matches the GoogleMap shown in a map fragment.
     *
     * @param fragmentId  The id of the map fragment.
     * @param googleMapFragmentOfSupportLibraryUsed
     *                    True if your app using com.google.android.gms.maps.SupportMapFragment of support library,
     *                    otherwise - false.
     * @param googleMapScreenshotTimeoutLimit
     *                    The time limit in ms in the continue try to get snapshot from GoogleMap.
     *                    The default value is 15sec.
     */
    public void checkGoogleMapFragment(final int fragmentId, final boolean googleMapFragmentOfSupportLibraryUsed, long googleMapScreenshotTimeoutLimit) {
        // Uses no tag.
        checkGoogleMapFragment(fragmentId, googleMapFragmentOfSupportLibraryUsed, null, googleMapScreenshotTimeoutLimit);
    }
    /**
     * Visually matches the GoogleMap shown in a map fragment.
     *
     * @param fragmentId  The id of the map fragment.
     * @param googleMapFragmentOfSupportLibraryUsed
     *                    True if your app using com.google.android.gms.maps.SupportMapFragment of support library,
     *                    otherwise - false.
     * @param tag     An optional tag to be associated with this match.
     */
    public void checkGoogleMapFragment(final int fragmentId, final boolean googleMapFragmentOfSupportLibraryUsed, String tag) {
        // The default timeout is 15000 ms.
        checkGoogleMapFragment(fragmentId, googleMapFragmentOfSupportLibraryUsed, tag, 15000);
    }
    /**
     * Visually matches the GoogleMap shown in a map fragment.
     *
     * @param fragmentId  The id of the map fragment.
     * @param googleMapFragmentOfSupportLibraryUsed
     *                    True if your app using com.google.android.gms.maps.SupportMapFragment of support library,
     *                    otherwise - false.
     * @param tag     An optional tag to be associated with this match.
     * @param googleMapScreenshotTimeoutLimit
     *                    The time limit in ms in the continue try to get snapshot from GoogleMap.
     *                    The default value is 15sec.
     */
    public void checkGoogleMapFragment(final int fragmentId, final boolean googleMapFragmentOfSupportLibraryUsed, String tag, long googleMapScreenshotTimeoutLimit) {
        // When disabled, the check returns before any activity lookup or map callbacks run.
        if (getIsDisabled()) {
            mLogger.log(String.format("CheckGoogleMapFragment([%d], '%b', '%s'): Ignored", fragmentId, googleMapFragmentOfSupportLibraryUsed, tag));
            return;
        }

        mLogger.verbose(String.format("CheckGoogleMapFragment([%d], '%b', '%s')", fragmentId, googleMapFragmentOfSupportLibraryUsed, tag));

        // The atomic holder lets the snapshot callback hand the bitmap back to this thread.
        final Activity activity = EspressoHelper.getCurrentActivity();
        final AtomicReference<Bitmap> bitmapHolder = new AtomicReference<>();
        try {
            // There are three nested steps: the map is ready, its tiles are loaded, and then the
            // snapshot is taken. Only the last step fills the holder.
            final OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(Bitmap bitmap) {
                                    bitmapHolder.set(bitmap);
                                }
                            });
                        }
                    });
                }
            };

            // The flag decides which fragment manager and fragment type are used. A wrong flag
            // makes the cast fail at runtime.
            if (googleMapFragmentOfSupportLibraryUsed) {
                // CHECKSTYLE:OFF
                final SupportMapFragment finalMapFragment = (SupportMapFragment)((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(fragmentId);
                // getMapAsync is posted to the UI thread while this thread keeps going and waits
                // below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            finalMapFragment.getMapAsync(readyCallback);
                    }
                });
                // CHECKSTYLE:ON
            } else {
                final MapFragment finalMapFragment = (MapFragment)activity.getFragmentManager().findFragmentById(fragmentId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalMapFragment.getMapAsync(readyCallback);
                    }
                });
            }

            long start = System.currentTimeMillis();
            // Polls without sleeping until the callback delivers a bitmap or the limit in ms
            // passes. For example, with a limit of 15000, polling stops about 15 s after start.
            while (bitmapHolder.get() == null && System.currentTimeMillis() - start <= googleMapScreenshotTimeoutLimit) {
            }

            // Reaching this point with no bitmap means the map never loaded or took its snapshot
            // within the limit.
            if (bitmapHolder.get() == null) {
                throw new GoogleMapScreenshotTimeoutException("Can not get screenshot from GoogleMap");
            }

            // The map bitmap is used as the whole image, and the default region is Region.EMPTY.
            BaseRegionProvider checkTarget = new BaseRegionProvider() {

                @Override
                public String getImage() {
                    return ImageUtils.bitmapToString(bitmapHolder.get());
                }
            };

            super.checkWindowBase(checkTarget, tag, false);
        } catch (NoClassDefFoundError e) {
            throw new PlayServicesException("If you want to see Google Maps in your screenshots please add 'com.google.android.gms:play-services-maps:+' as dependency");
        }
    }

    /**
     * Visually matches the GoogleMap shown in a com.google.android.gms.maps.MapView.
     *
     * @param viewId  The id of the MapView.
     */
    public void checkGoogleMapView(final int viewId) {
        // The default timeout is 15000 ms, with no tag.
        checkGoogleMapView(viewId, null, 15000);
    }

    /**
     * Visually matches the GoogleMap shown in a com.google.android.gms.maps.MapView.
     *
     * @param viewId  The id of the MapView.
     * @param googleMapScreenshotTimeoutLimit
     *                    The time limit in ms in the continue try to get snapshot from GoogleMap.
     *                    The default value is 15sec.
     */
    public void checkGoogleMapView(final int viewId, long googleMapScreenshotTimeoutLimit) {
        // Uses no tag.
        checkGoogleMapView(viewId, null, googleMapScreenshotTimeoutLimit);
    }
    /**
     * Visually matches the GoogleMap shown in a com.google.android.gms.maps.MapView.
     *
     * @param viewId  The id of the MapView.
     * @param tag     An optional tag to be associated with this match.
     */
    public void checkGoogleMapView(final int viewId, String tag) {
        // The default timeout is 15000 ms.
        checkGoogleMapView(viewId, tag, 15000);
    }

    /**
     * Visually matches the GoogleMap shown in a com.google.android.gms.maps.MapView.
     *
     * @param viewId  The id of the MapView.
     * @param tag     An optional tag to be associated with this match.
     * @param googleMapScreenshotTimeoutLimit
     *                    The time limit in ms in the continue try to get snapshot from GoogleMap.
     *                    The default value is 15sec.
     */
    public void checkGoogleMapView(final int viewId, String tag, long googleMapScreenshotTimeoutLimit) {
        if (getIsDisabled()) {
            mLogger.log(String.format("CheckGoogleMapView([%d], '%s'): Ignored", viewId, tag));
            return;
        }

        mLogger.verbose(String.format("CheckGoogleMapView([%d], '%s')", viewId, tag));

        final Activity activity = EspressoHelper.getCurrentActivity();

        try {
            // Looks the view up in the current activity only. A null result is reported as
            // ObjectNotFoundException rather than passed on.
            final MapView mapView = activity.findViewById(viewId);

            if (mapView == null) {
                throw new ObjectNotFoundException("Can not find MapView with id " + viewId);
            }

            // Filled from the snapshot callback on the UI thread and polled here.
            final AtomicReference<Bitmap> bitmapHolder = new AtomicReference<>();

            final OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(Bitmap bitmap) {
                                    bitmapHolder.set(bitmap);
                                }
                            });
                        }
                    });
                }
            };

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapView.getMapAsync(readyCallback);
                }
            });

            long start = System.currentTimeMillis();
            // Polls without sleeping until the bitmap arrives or googleMapScreenshotTimeoutLimit
            // ms pass.
            while (bitmapHolder.get() == null && System.currentTimeMillis() - start <= googleMapScreenshotTimeoutLimit) {
            }

            if (bitmapHolder.get() == null) {
                throw new GoogleMapScreenshotTimeoutException("Can not get screenshot from GoogleMap");
            }

            BaseRegionProvider checkTarget = new BaseRegionProvider() {

                @Override
                public String getImage() {
                    return ImageUtils.bitmapToString(bitmapHolder.get());
                }
            };

            super.checkWindowBase(checkTarget, tag, false);
        } catch (NoClassDefFoundError e) {
            throw new PlayServicesException("If you want to see Google Maps in your screenshots please add 'com.google.android.gms:play-services-maps:+' as dependency");
        }
    }

    /**
     * Fills a white background first, so transparent areas of the view come out white, not black.
     * A view with zero width or height makes createBitmap throw.
     */
    private Bitmap renderView(View viewToRender) {
        Bitmap bitmapToReturn = Bitmap.createBitmap(viewToRender.getWidth(), viewToRender.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapToReturn);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        viewToRender.draw(canvas);
        return bitmapToReturn;
    }


    @Override
    protected EyesScreenshot getScreenshot() {
        mLogger.verbose("getScreenshot()");
        ScreenshotProvider screenshotProvider = null;
        // When the flag is true, FrameScreenshotProvider is used. Otherwise
        // FullPageScreenshotProvider is used.
        if (forceFullPageScreenshot){
            mLogger.verbose("Frame screenshot requested");
            screenshotProvider = new FrameScreenshotProvider();
        }
        else {
            mLogger.verbose("Full page screenshot requested");
            screenshotProvider = new FullPageScreenshotProvider();
        }
        // The provider returns the image already encoded as a string.
        return new ImageScreenshot(mLogger, screenshotProvider.getImage());

    }

    @Override
    protected EyesScreenshot getScreenshot(String image) {
        mLogger.verbose("getScreenshot(Bitmap)");
        // Wraps an image string that the caller has already produced.
        return new ImageScreenshot(mLogger, image);
    }

    @Override
    protected String getTitle() {
        // The title is the simple class name of the current activity.
        return EspressoHelper.getActivityName();
    }

}
