package com.zalrorix.ptransport.ui.AddJob;

/**
 * Implemented by activities hosting the job entry fragments so that
 * fragment interactions can be passed on to the activity.
 */
public interface OnFragmentInteractionListener {

    public void onFragmentInteractionSearchAddressClicked(String address);

    public void onFragmentInteractionPreviousClicked(int viewpagerLocation);

    /**
     * The fragments here always pass 0 as viewpagerLocation when asking to move on.
     */
    public void onFragmentInteractionNextClicked(int viewpagerLocation);

    public void onFragmentInteractionCurrentLocationClicked(int addressTypeInt);

}
