/*
 * Shows the start page with buttons to list dossiers or begin a new one, plus a REST test button
 * that appears only when PublicMembers.DEBUG is set. Views are found in onCreateView, and one
 * shared click listener is attached to them in onStart. The host activity is cast to
 * IFragmentCallbacks in onAttach and receives each choice through onDataChanged. The shared
 * dossier data is reset before any button acts, and Next is reported as disabled on every start.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.activities.RESTServiceTestActivity;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

public class HomeFragment extends GenericFragment
{
    private final static String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set from getActivity() in onCreateView and used as the Intent context when the REST test
     * screen is opened.
     */
    private Context mContext = null;
    private IFragmentCallbacks mCallbacks = null;
    private Button btnMyDossiers = null;
    private Button btnNewDossier = null;
    private Button btnRestServiceTest = null;

    public HomeFragment()
    {
        Log.d(TAG, "HomeFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView(...)");

        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        btnMyDossiers = (Button) rootView.findViewById(R.id.btnMyDossiers);
        btnNewDossier = (Button) rootView.findViewById(R.id.btnNewDossier);
        btnRestServiceTest = (Button) rootView.findViewById(R.id.btnRestServiceTest);
        // GONE rather than INVISIBLE, so when DEBUG is false the button takes no space in the
        // layout.
        btnRestServiceTest.setVisibility(PublicMembers.DEBUG ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart()");
        super.onStart();
        btnMyDossiers.setOnClickListener(onButtonClick);
        btnNewDossier.setOnClickListener(onButtonClick);
        btnRestServiceTest.setOnClickListener(onButtonClick);
        // Null before onAttach and after onDetach. When it is set, the host is told to disable
        // Next, because this page moves on only through its own buttons.
        if (mCallbacks != null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", false);
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "onSaveInstanceState(...)");
        super.onSaveInstanceState(outState);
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
        // Rejects a host that cannot take callbacks, so every onDataChanged call made while
        // attached has a receiver.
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

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
    }

    @Override
    public void onBackClicked()
    {
        super.onBackClicked();
        // Back on this page is turned into a StartNewDossier notification rather than a page
        // change.
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.StartNewDossier, null);
    }

    private final View.OnClickListener onButtonClick = view ->
    {
        // Reset data
        HelperFunctions.resetData();
        HelperFunctions.resetDataMkg();

        // Both resets have already run at this point for every button, the REST test included,
        // before the switch picks the action.
        switch (view.getId())
        {
            case R.id.btnMyDossiers:
            {
                if (mCallbacks != null)
                    mCallbacks.onDataChanged(FragmentNotifies.MyDossiers, null);
                break;
            }
            case R.id.btnNewDossier:
            {
                if (mCallbacks != null)
                    mCallbacks.onDataChanged(FragmentNotifies.NewDossier, null);
                break;
            }
            case R.id.btnRestServiceTest:
            {
                // Starts the test screen directly instead of going through the host, so this
                // branch does not depend on mCallbacks.
                Intent intent = new Intent(mContext, RESTServiceTestActivity.class);
                startActivity(intent);
                break;
            }
        }
    };
}
