/*
 * Drives list pagination from scroll events. When the last loaded row is on screen, it asks the
 * PaginatedListActivity to load another page. Once the activity reports that no pages remain, it
 * shows a toast one time. It also stores the first visible position on the activity and ends
 * pagination when the item count reaches a known maximum.
 */
package es.brinerex.froid.util.pagination;

import android.widget.AbsListView;
import android.widget.Toast;

import es.brinerex.froid.R;
import es.brinerex.froid.activity.PaginatedListActivity;

import java.io.Serializable;

public class PaginationScrollListener implements AbsListView.OnScrollListener, Serializable {

	private static final long serialVersionUID = -5255549414603888535L;

	private final PaginatedListActivity paginatedActivity;
	private boolean showedNoResultsToast;

	public PaginationScrollListener(PaginatedListActivity activity) {
		super();
		this.paginatedActivity = activity;
		this.showedNoResultsToast = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible position is stored on every scroll callback.
		paginatedActivity.setCurrentPosition(view.getFirstVisiblePosition());

		int lastInScreen = firstVisibleItem + visibleItemCount;
		// This runs before the load check, so reaching the known maximum blocks a further request
		// in the same call.
		checkAndSetIfIsFinalPageIfKnowMaxTotalItems(totalItemCount);

		// Example: first 15, visible 5, total 20 gives lastInScreen 20, so a page loads unless
		// loading is locked or pagination has ended.
		if (lastInScreen == totalItemCount
				&& !paginatedActivity.isLockLoadingMore()
				&& (totalItemCount > 0)
				&& !paginatedActivity.isNoMorePagination()) {
			paginatedActivity.executeAsyncTask();
		} else if (!showedNoResultsToast && isLastItem(lastInScreen,
				totalItemCount) && visibleItemCount < totalItemCount) {
			// The toast appears only when the list overflows the screen; setting the flag first
			// limits it to once per listener.
			showedNoResultsToast = true;
			Toast.makeText(paginatedActivity, R.string.no_more_pagination_results,
					paginatedActivity.getResources().getInteger(R.integer.no_more_pagination_toast_duration)).show();
		}
	}

	private void checkAndSetIfIsFinalPageIfKnowMaxTotalItems(int totalItemCount) {
		if (paginatedActivity.getMaxTotalItems() != null
				&& totalItemCount == paginatedActivity.getMaxTotalItems()) {
			paginatedActivity.setNoMorePagination(true);
		}
	}

	private boolean isLastItem(int lastInScreen, int totalItemCount) {
		return paginatedActivity.isNoMorePagination()
				&& lastInScreen == totalItemCount;
	}
}
