/*
 * Tests PaginatedListActivity through Numbers, a subclass that serves seven strings, three per
 * page. Its task slices a fixed list by the paginator's offset and limit. After setup the looper
 * is pumped while pages load until a short page ends the list, and a scroll to the end must then
 * show the no-more-results toast. The second test checks how the activity and
 * AsyncTaskWithWaitPanel turn a FroidException, other exceptions and a missing network into alert
 * text. It also checks that no progress dialog is left showing.
 */
package es.brinerex.froid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.brinerex.froid.activity.PaginatedListActivity;
import es.brinerex.froid.async.AsyncPaginatedTask;
import es.brinerex.froid.async.AsyncTaskWithWaitPanel;
import es.brinerex.froid.exception.FroidException;
import es.brinerex.froid.util.adapter.PaginatedListAdapter;
import es.brinerex.froid.util.pagination.Paginator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FroidListTest {

	/** What a library's caller writes: a list of seven numbers, three a page. */
	public static class Numbers extends PaginatedListActivity<List<String>> {
		private static final List<String> ALL = Arrays.asList("1", "2", "3", "4", "5", "6", "7");
		/**
		 * Counts call() invocations, one per page fetched.
		 */
		int requests;

		public AsyncPaginatedTask injectInstanceOfAsyncTaskForPagination() {
			return new AsyncPaginatedTask<List<String>>(this) {
				public List<String> call() {
					requests++;
					Paginator page = getPaginationParameters();
					// Clamping keeps the bounds valid past the end of the list, where an
					// out-of-range subList would throw. For example, offset 6 with limit 3 gives
					// from 6 and to min(9, 7) = 7, a single item.
					int from = Math.min(page.getOffset(), ALL.size());
					return new ArrayList<String>(ALL.subList(from, Math.min(from + page.getLimit(), ALL.size())));
				}
			};
		}

		public Integer configureNumberOfItemsPerPage() {
			return 3;
		}

		/**
		 * The list starts empty, so every row shown comes from a page fetch.
		 */
		public Collection generateListOfItems() {
			return new ArrayList<String>();
		}

		@SuppressWarnings("unchecked")
		public PaginatedListAdapter generateCustomListAdapter(Collection items) {
			return new PaginatedListAdapter<String>(this, android.R.layout.simple_list_item_1, (List<String>) items) {
				public View getView(int position, View convertView, ViewGroup parent) {
					// The cast holds while the inflated row is the simple_list_item_1 layout given
					// above, a single TextView.
					TextView row = (TextView) inflateNewLayout(parent);
					row.setText(getItem(position));
					return row;
				}
			};
		}
	}

	/**
	 * Each round advances the main looper's clock by 20 ms and then sleeps 20 ms. Background
	 * threads can finish during the sleep, and their posts run in the next round; 50 rounds come
	 * to about two seconds.
	 */
	private static void run(int rounds) {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void pagesLoadWhileTheListEndIsShownUntilAShortPageThenTheEndIsToasted() {
		Numbers numbers = Robolectric.buildActivity(Numbers.class).setup().get();
		run(50);

		// Pages of 3, 3 and 1 items; the short third page ends loading after exactly three
		// requests and leaves loading unlocked.
		assertEquals(7, numbers.getListAdapter().getCount());
		assertEquals(3, numbers.requests);
		assertFalse(numbers.isLockLoadingMore());
		// The user scrolls to the end of a list taller than the screen.
		shadowOf(numbers.getListView()).getOnScrollListener().onScroll(numbers.getListView(), 4, 3, 7);
		// The scroll arguments are first visible 4, visible count 3 and total 7, so the last row
		// is on screen and the end-of-list toast must appear.
		assertEquals(numbers.getString(R.string.no_more_pagination_results), ShadowToast.getTextOfLatestToast());

		// getAsParameters is called before and after setOffset, to check that the second call
		// reflects the new offset.
		Paginator paginator = new Paginator(0, 3);
		paginator.getAsParameters();
		paginator.setOffset(3);
		assertEquals("[offset=3, limit=3]", paginator.getAsParameters().toString());
	}

	@Test
	public void listAndWaitPanelTasksTellOfflineFroidAndOtherFailuresApart() {
		Numbers numbers = Robolectric.buildActivity(Numbers.class).setup().get();
		run(50);
		// A FroidException shows its own message, and any other exception shows the generic
		// undefined-error text.
		numbers.handleAsyncTaskException(new FroidException("Sin stock"));
		assertEquals("Sin stock", message());
		numbers.handleAsyncTaskException(new IllegalStateException("interno"));
		assertEquals(numbers.getString(R.string.undefined_error_message), message());

		// A wait-panel task whose call throws must reach the same alert, with its progress dialog
		// closed.
		new AsyncTaskWithWaitPanel<String>(numbers) {
			public String call() throws Exception {
				throw new FroidException("Sin stock");
			}
		}.execute();
		run(50);
		assertEquals("Sin stock", message());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());

		// With no active network, both kinds of failure report the connection error instead of
		// their own text.
		shadowOf((ConnectivityManager) numbers.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		numbers.handleAsyncTaskException(new FroidException("Sin stock"));
		assertEquals(numbers.getString(R.string.connection_error), message());
		new AsyncTaskWithWaitPanel<String>(numbers) {
			public String call() {
				throw new IllegalStateException("interno");
			}
		}.execute();
		run(50);
		assertEquals(numbers.getString(R.string.connection_error), message());
	}
}
