/*
 * Holds a marker at a playback position, with a type from markerTypeEnum and a text resource. A
 * marker is written to a Bundle under the keys MarkerType, MarkerPosition and MarkerResource, and
 * can be rebuilt from such a Bundle.
 */
package com.tormeno.stagebaxxDEMO.model;

import android.os.Bundle;

public class mMarker {


    public enum markerTypeEnum {TXT, PIC, START, END, FADE, FULL};

    private markerTypeEnum markerType;
    private Long markerPosition;
    private String markerResource;
    private Object obsah;
    public mMarker(Long position,markerTypeEnum type,String resource) {
        this.markerResource=resource;
        this.markerType=type;
        this.markerPosition=position;

    }
    public mMarker(Bundle bundle) {
        // A missing position reads as 0, the default of Bundle.getLong.
        this.markerPosition=bundle.getLong("MarkerPosition");
        this.markerResource=bundle.getString("MarkerResource");
        // A missing or unknown type name makes valueOf throw, and the marker then falls back to
        // TXT.
        try{this.markerType=markerTypeEnum.valueOf(bundle.getString("MarkerType"));}catch(Exception e){ this.markerType=markerTypeEnum.TXT;}



    }
    public Bundle mGetMarkerBundle (){
        Bundle bundle=new Bundle();
        bundle.putString("MarkerType", this.markerType.toString());
        bundle.putLong("MarkerPosition", this.markerPosition);
        bundle.putString("MarkerResource", this.markerResource);
        return(bundle);
    }

    public Long mGetMarkerPosition() {
        return markerPosition;
    }

    public void mSetMarkerPosition(Long markerPosition) {
        this.markerPosition = markerPosition;
    }


    public markerTypeEnum mGetMarkerType() {
        return markerType;
    }

    public void mSetMarkerType (markerTypeEnum markerType) {
        this.markerType = markerType;
    }

    public String mGetMarkerResource() {
        return markerResource;
    }


    public String mGetMarkerResourceShort() {
        String s=markerResource;
        // The first 256 characters are kept and "..." is appended, so a 300-character resource
        // becomes 259 characters, while shorter ones come back whole.
        if(s.length()>256){s=s.substring(0,256)+"...";}
        return s;
    }

    public void mSetMarkerResource(String r) {
        this.markerResource = r;

    }




}
