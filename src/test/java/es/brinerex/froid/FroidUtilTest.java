/*
 * Tests froid utilities with small callers' implementations. They cover a JSONParser that treats
 * objects holding "error" as errors, DateUtils range text, and gallery image views sized and
 * coloured from GalleryImageProperties. They also cover ImageFromUrl serialization and
 * GalleryTypeGestureDetector flipping a ViewFlipper on horizontal flings. Each test builds what it
 * needs, and only the gallery test needs an activity.
 */
package es.brinerex.froid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.model.ImageFromUrl;
import es.brinerex.froid.util.date.DateRange;
import es.brinerex.froid.util.date.DateUtils;
import es.brinerex.froid.util.gesture.GalleryTypeGestureDetector;
import es.brinerex.froid.util.images.GalleryImageProperties;
import es.brinerex.froid.util.images.GalleryImageViewGenerator;
import es.brinerex.froid.util.parser.json.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FroidUtilTest {

	/** A caller's parser: objects holding "error" are error objects. */
	private static final JSONParser PARSER = new JSONParser() {
		@Override
		public Boolean isAJSONErrorObject(JSONObject object) {
			return object.has("error");
		}

		@Override
		protected String getJSONErrorMessage(JSONObject object) {
			return object.optString("error");
		}
	};

	@Test
	public void parserFlattensNestedArraysAndRaisesTheErrorObjectsMessage() throws Exception {
		// Nested arrays are flattened in document order into ids 1, 2 and 3, so index 1 is the
		// object from the innermost array.
		List<JSONObject> objects = PARSER.parseToArray("[[{\"id\":1},[{\"id\":2}]],{\"id\":3}]");
		assertEquals(3, objects.size());
		assertEquals(2, objects.get(1).getInt("id"));
		try {
			// A single error object among normal ones makes the whole parse throw with that
			// object's error text.
			PARSER.parseToArray("[{\"id\":1},{\"error\":\"Sesión caducada\"}]");
			fail();
		} catch (JSONErrorObjectFoundException e) {
			assertEquals("Sesión caducada", e.getMessage());
		}
	}

	/**
	 * A DateRange that simply returns the two dates given, null included.
	 */
	private static DateRange range(final Date start, final Date end) {
		return new DateRange() {
			public Date getStartDate() {
				return start;
			}

			public Date getEndDate() {
				return end;
			}
		};
	}

	@Test
	public void dateRangeTextNeedsBothEnds() {
		// GregorianCalendar months count from 0, so 4 is May.
		Date start = new GregorianCalendar(2013, 4, 1).getTime();
		Date end = new GregorianCalendar(2013, 4, 31).getTime();
		assertEquals("01/05/2013 - 31/05/2013", DateUtils.generateDateText(range(start, end), "dd/MM/yyyy"));
		// A missing end date gives an empty string rather than half a range.
		assertEquals("", DateUtils.generateDateText(range(start, null), "dd/MM/yyyy"));
	}

	@Test
	public void galleryViewsTakeTheirSizeAndColourAndFlingsFlipThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalleryImageViewGenerator generator = new GalleryImageViewGenerator(activity, new GalleryImageProperties() {
			public String getBackgroundColor() {
				return "#336699";
			}

			public float getHeight() {
				return 80;
			}

			public float getWidth() {
				return 120;
			}
		});
		ImageView photo = generator.generateImageViewFromPhoto(new ImageFromUrl("http://127.0.0.1/a.png"));
		// At density 1, dips equal pixels, so the properties' 120 by 80 must reach the layout
		// params unchanged.
		assertEquals(1, activity.getResources().getDisplayMetrics().density, 0);
		assertEquals(120, photo.getLayoutParams().width);
		assertEquals(80, photo.getLayoutParams().height);
		assertEquals(Color.parseColor("#336699"), ((ColorDrawable) photo.getBackground()).getColor());
		// A photo with its bitmap still travels as a serializable extra.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new ImageFromUrl(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));

		ViewFlipper flipper = new ViewFlipper(activity);
		flipper.addView(new View(activity));
		flipper.addView(new View(activity));
		flipper.addView(new View(activity));
		GalleryTypeGestureDetector detector = new GalleryTypeGestureDetector(flipper);
		// A fling from x 300 to x 100 with negative velocity moves right to left and shows the
		// next child. The reverse fling returns to the first child.
		detector.onFling(event(300), event(100), -500, 0);
		assertEquals(1, flipper.getDisplayedChild());
		detector.onFling(event(100), event(300), 500, 0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/**
	 * A move event at the given x and y 100, with zero times and meta state; only x differs
	 * between the flings.
	 */
	private static MotionEvent event(float x) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
	}
}
