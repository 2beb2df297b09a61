/*
 * Runnable that BrowserFragment posts with a delay; when run, it hides the fragment's progress
 * bar.
 */
package com.fennotix.gamenews;

class BrowserFragmentProgressBarAgency implements Runnable {
	private final BrowserFragment fragment;

	BrowserFragmentProgressBarAgency(BrowserFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.hideProgressBar();
	}

}
