/*
 * Runs a multi-page wizard in which each page is a fragment built by reflection from the class
 * list that getPages returns, and each page receives this activity as its button listener along
 * with the shared model. The current page index comes from saved state or the launching intent,
 * and onCreate shows that page as the base of the fragment back stack. Next replaces the page and
 * pushes a back stack entry, while Previous pops one. A back stack listener then sets
 * currentPageIndex from whatever page class is displayed. Leaving the first page backwards ends
 * with RESULT_CANCELED, and going past the last page ends with RESULT_OK.
 */
package com.welvirel.capturecam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvirel.capturecam.ui.fragment.wizard.WizardButtonListener;
import com.welvirel.capturecam.ui.fragment.wizard.WizardPage;
import com.welvirel.capturecam2.R;

import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * Model is the type handed to every page constructor, and getModel exposes the same instance to
 * the rest of the app.
 */
public abstract class WizardActivityBase<Model>
	extends FragmentActivity
	implements WizardButtonListener
{
	public static final String BUNDLE_KEY_DATA          = "data";
	public static final String BUNDLE_KEY_UID           = "uid";
	public static final String BUNDLE_KEY_PAGE_INDEX    = "page_index";

	/**
	 * Index into getPages(); the click handlers, setPageIndex and the back stack listener keep it
	 * equal to the page shown.
	 */
	protected int currentPageIndex = 0;

	protected Model model = null;
	
	
	public WizardActivityBase()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A saved index takes priority over the intent extra, and the index stays 0 when neither
		// holds the key.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_PAGE_INDEX))
			currentPageIndex = savedInstanceState.getInt(BUNDLE_KEY_PAGE_INDEX, 0);
		else if (getIntent() != null && getIntent().hasExtra(BUNDLE_KEY_PAGE_INDEX))
			currentPageIndex = getIntent().getIntExtra(BUNDLE_KEY_PAGE_INDEX, 0);

		// The model must exist before any page is shown, because createPage passes it to each page
		// constructor.
		model = createModel();

		setContentView(getLayoutResourceId());
		// Back and Previous pop the back stack; the index follows the page shown again.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment page = getSupportFragmentManager().findFragmentById(R.id.wizard_content);
				if (page != null)
					currentPageIndex = Arrays.asList(getPages()).indexOf(page.getClass());
			}
		});

		// The first page shown is not added to the back stack, so popping back from page 1 lands
		// on it and the stack never holds page 0. After a recreation the fragment manager has put
		// the pages and their back stack back.
		if (savedInstanceState == null)
			showPage(currentPageIndex, 0, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(BUNDLE_KEY_PAGE_INDEX, currentPageIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPreviousClick(WizardPage<?> currentPage)
	{
		if (currentPage.updateModel())
		{
			// Previous on the first page cancels the whole wizard instead of moving back.
			if (currentPageIndex == 0)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			currentPageIndex = Math.max(0, currentPageIndex-1);
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onNextClick(WizardPage<?> currentPage)
	{
		if (currentPage.updateModel())
		{
			int maxPages = getPages().length;
			// Next on the last page finishes with RESULT_OK and an empty Intent.
			if (currentPageIndex == maxPages - 1)
				finishWizard(RESULT_OK, new Intent());

			currentPageIndex = Math.min(maxPages - 1, currentPageIndex + 1);
			showCurrentPage(1);
		}
	}
	
	public Model getModel()
	{
		return model;
	}

	public void finishWizard(int resultCode, Intent resultData)
	{
		setResult(resultCode, resultData);
		finish();
	}

	public void setPageIndex(int value)
	{
		if (value < 0 || value >= getPages().length)
			throw new IllegalArgumentException();

		// For example, moving from index 3 to 1 gives -1, so the new page slides in from the left.
		int direction = (value < currentPageIndex) ? -1 :
			(value > currentPageIndex) ? 1 : 0;
		currentPageIndex = value;

		// Jumping to index 0 pops every entry at once and shows page 0 outside the back stack, so
		// it becomes the base page again.
		if (currentPageIndex == 0)
		{
			while (getSupportFragmentManager().getBackStackEntryCount() > 0)
				getSupportFragmentManager().popBackStackImmediate();
			showPage(currentPageIndex, 0, false);
		}
		else
			showCurrentPage(direction);
	}

	protected abstract Model createModel();
	protected abstract int getLayoutResourceId();
	protected abstract Class<?>[] getPages();

	protected void showCurrentPage()
	{
		showPage(currentPageIndex, 0);
	}
	
	protected void showCurrentPage(int direction)
	{
		showPage(currentPageIndex, direction);
	}

	protected void showPage(int pageIndex, int direction)
	{
		showPage(pageIndex, direction, true);
	}

	protected void showPage(int pageIndex, int direction, boolean addToBackStack)
	{
		// A negative direction slides in from the left and out to the right, a positive one does
		// the reverse, and 0 cross-fades.
		int enterAnimation =
			direction < 0 ? R.anim.in_from_left :
			direction > 0 ? R.anim.in_from_right :
				android.R.anim.fade_in;
		
		int exitAnimation =
			direction < 0 ? R.anim.out_to_right :
			direction > 0 ? R.anim.out_to_left :
				android.R.anim.fade_out;

		Fragment page = createPage(pageIndex);
		// When no page can be built, no transaction is made and the current fragment stays on
		// screen.
		if (page != null)
		{
			FragmentTransaction ts =  getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(enterAnimation, exitAnimation)
								.replace(R.id.wizard_content, page);
			if (addToBackStack)
				ts.addToBackStack(null);
			ts.commit();
		}
	}

	protected Fragment createPage(int pageIndex)
	{
		Class<?>[] pages = getPages();
		if (pages.length > pageIndex)
		{
			try
			{
				// Each page class needs a (WizardButtonListener, model) constructor
				Constructor<?> constructor = pages[pageIndex].getConstructor(WizardButtonListener.class, model != null ? model.getClass() : Object.class);
				return (Fragment)constructor.newInstance(this, model);
			}
			catch(Exception ex)
			{
				// Any reflection or constructor failure is only printed, and the method then
				// returns null.
				ex.printStackTrace();
			}
		}
		return null;
	}
}
