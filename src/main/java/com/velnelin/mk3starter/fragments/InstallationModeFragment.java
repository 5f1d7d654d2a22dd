/*
 * Lets the user pick one of two installation modes from a single-choice list and stores the pick
 * in the shared PublicMembers.Data.InstallationMode. The list is filled in onCreateView. Each
 * onStart checks the row for the stored mode again and tells the host whether Next may be enabled.
 * A click writes the mode, then sends InstallationModeChanged followed by a fresh EnableNext
 * state, while Next and Back only ask the host to change page.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.InstallationModes;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

public class InstallationModeFragment extends GenericFragment
{
    private final static String TAG = InstallationModeFragment.class.getSimpleName();
    /**
     * Host callbacks, set in onAttach and cleared in onDetach; every use checks for null first.
     */
    private IFragmentCallbacks mCallbacks = null;
    private ListView lstInstallationModes = null;

    public InstallationModeFragment()
    {
        Log.d(TAG, "InstallationModeFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout.fragment_installation_mode, container, false);
        lstInstallationModes = (ListView) rootView.findViewById(R.id.lstInstallationModes);
        loadList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated(...)");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart()");
        super.onStart();
        lstInstallationModes.setOnItemClickListener(onItemClickListener);
        // Runs after the listener is set and before EnableNext is sent, so a mode chosen on an
        // earlier visit shows as checked and the Next state matches it.
        restoreData();
        if (mCallbacks != null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");
    }

    @Override
    public void onDestroyView()
    {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        if (!(activity instanceof IFragmentCallbacks))
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach()
    {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * True once any mode other than Unknown is stored, so Next stays off until the user has picked
     * a row.
     */
    public boolean enableNext()
    {
        return PublicMembers.Data.InstallationMode != InstallationModes.Unknown;
    }

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
    }

    @Override
    public void onBackClicked()
    {
        super.onBackClicked();
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }

    private void restoreData()
    {
        Log.d(TAG, "restoreData()");
        // Guards against a call before onCreateView has found the list.
        if (lstInstallationModes != null)
        {
            // Any other mode, Unknown included, leaves the list as it is.
            switch (PublicMembers.Data.InstallationMode)
            {
                case InstallationWithOrder:
                {
                    // The checked row index is the enum's getValue(), the same number the click
                    // handler passes back through fromInteger, so the row order in loadList must
                    // match those values.
                    lstInstallationModes.setItemChecked(InstallationModes.InstallationWithOrder.getValue(), true);
                    break;
                }
                case InstallationWithoutOrder:
                {
                    lstInstallationModes.setItemChecked(InstallationModes.InstallationWithoutOrder.getValue(), true);
                    break;
                }
            }
        }
    }

    private void loadList()
    {
        // Row order matters: positions 0 and 1 are turned into modes by
        // InstallationModes.fromInteger when clicked.
        String[] items =
                {
                        getResources().getString(R.string.dossier_with_order),
                        getResources().getString(R.string.dossier_without_order)
                };

        ListAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, items);
        lstInstallationModes.setAdapter(adapter);
        // Single-choice mode keeps the clicked row checked, which is what restoreData relies on to
        // show the saved pick.
        lstInstallationModes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) ->
    {
        // The mode is stored even when no host is attached; only the notifications depend on
        // mCallbacks.
        PublicMembers.Data.InstallationMode = InstallationModes.fromInteger(position);
        if (mCallbacks != null)
        {
            // The change notice is sent before the updated Next state, so the host gets them in
            // that order.
            mCallbacks.onDataChanged(FragmentNotifies.InstallationModeChanged, null);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    };
}
