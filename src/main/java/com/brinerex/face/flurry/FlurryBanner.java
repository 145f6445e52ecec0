/*
 * Requests a Flurry banner ad for one ad space and shows it in a supplied FrameLayout once it
 * arrives. The constructor registers this object as the static FlurryAds listener and then fetches
 * the ad for the given space id into the layout at the bottom-banner size. Registering first lets
 * the callbacks for that fetch reach this instance. When Flurry reports that the space received an
 * ad, spaceDidReceiveAd displays it in the same layout using the stored context. Most other
 * callbacks only log the space name or are empty, and shouldDisplayAd returns false.
 */
package com.brinerex.face.flurry;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

public class FlurryBanner implements FlurryAdListener { 
	
	// POSIBLES VALORES DE LOS ESSPACIO DE LOS BANNERS
	public static final String HOME = "BANNER_HOME_ANDROID"; 
	public static final String PRODUCTS = "BANNER_PRODUCTS_ANDROID"; 
	public static final String ESTABLISHMENTS = "BANNER_ESTABLISHMENTS_ANDROID"; // ESTABLECIMIENTOS DE COMPRA
	public static final String ASSOCIATIONS = "BANNER_ASSOCIATIONS_ANDROID";
	
	/**
	 * Context and layout are kept from the constructor because spaceDidReceiveAd runs later and
	 * needs both to display the ad.
	 */
	Context context;
	
	/** Banner que se muestra */
	FrameLayout banner;
	
	/** Banner que se muestra */
	ImageButton bannerImagen;
	 
	int cont = 0;
	
	/**
	* Constructor
	*/
	public FlurryBanner(Context pcontext, String idBanner, FrameLayout bannerLayout, ImageButton pbannerImagen) {
		
		super();
		this.banner = bannerLayout;
		this.bannerImagen = pbannerImagen;
		this.context = pcontext; 
				
		// Forzamos la carga de este listener 
		FlurryAds.setAdListener(this);	
		
		// Buscamos el banner con id "idBanner"
		FlurryAds.fetchAd(pcontext, idBanner, bannerLayout, FlurryAdSize.BANNER_BOTTOM);
		
	}

	public void onAdClicked(String adSpace) {
		
	}


	public void onAdClosed(String adSpace) {
		
	}
	
    @Override
    public void onAdOpened(String adSpace) {
        Log.v("onAdOpened", adSpace);
    }

    @Override
    public void onApplicationExit(String adSpace) {
        Log.v("onApplicationExit", adSpace);
    }

   
    @Override
    public void onRenderFailed(String adSpace) {
        Log.v("onRenderFailed", adSpace);
    }

    @Override
    public void onVideoCompleted(String adSpace) {
        Log.v("onVideoCompleted", adSpace);
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
        return false;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        Log.v("spaceDidFailToReceiveAd", adSpace);
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
    	FlurryAds.displayAd(context, adSpace, banner);
    }
   
}
