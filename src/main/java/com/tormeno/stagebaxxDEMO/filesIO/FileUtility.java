/*
 * Reads and writes song and playlist XML through Android content URIs and plain files. Each loader
 * opens a stream, sets up an XmlPullParser without namespace processing and hands it to a private
 * reader that walks the pull events into Bundles keyed by tag name. Errors are reported by a toast
 * rather than thrown, so callers get null or an empty Bundle instead. Each saver builds a DOM tree
 * and writes it with a Transformer in ISO-8859-1 with four-space indentation to a URI opened in
 * "wt" mode. The writers use the same tag names the readers switch on, so a saved file can be read
 * back by the matching loader.
 */
package com.tormeno.stagebaxxDEMO.filesIO;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tormeno.stagebaxxDEMO.model.MyPlaylistContainer;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileUtility {
// UTILITY FOR FILES

	private static final String TAG = FileUtility.class.getSimpleName();
	
	
	//LOADING XML
public static List<Bundle> mLoadPlaylistFromUri(Uri playlist, Context context) {
	
	// The toast appears before the stream is opened, so it shows even when loading then fails. The
	// result is the list from mReadAndParseXML_Playlist, or null after an XML or I/O error.
	Toast.makeText(context, Utilities.mFilenameFromUri(playlist, context) +"\n...IS LOADING ...",
		      Toast.LENGTH_SHORT).show();
	
	XmlPullParser parser = null;
	// try-with-resources closes the content stream on every path, including the return inside the
	// block and any exception thrown while parsing.
	try (InputStream inputStream = context.getContentResolver().openInputStream(playlist)) {
		parser = XmlPullParserFactory.newInstance().newPullParser();
	
	// With namespaces off, getName() yields the plain tag names such as "songTitle" that the
	// readers switch on.
	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	
	// A null encoding makes the parser detect it from the XML declaration, which the savers write
	// as ISO-8859-1.
	parser.setInput(inputStream, null);

	return mReadAndParseXML_Playlist(parser); 
	
		
	} catch (XmlPullParserException e ){
	    Toast.makeText(context, "Error ParsePulling Document", Toast.LENGTH_LONG).show();
	}catch (IOException e ){
	    Toast.makeText(context, "Error Reading Document", Toast.LENGTH_LONG).show();
	}
		 
	// Reached only after one of the catch blocks above has run.
	return null;
	}
	
	
/**
 * Joins the content line by line and ends each line with "\n", whatever line ending the source
 * used or whether it had a final newline: "a\r\nb" becomes "a\nb\n". I/O errors are thrown to the
 * caller.
 */
public static String mReadStringfromUri(Context mContext, Uri uriErrors) throws IOException {
	
    
	InputStream input = mContext.getContentResolver().openInputStream(uriErrors);

	BufferedReader r = new BufferedReader(new InputStreamReader(input));
	StringBuilder total = new StringBuilder();
	String line;
	while ((line = r.readLine()) != null) {
	    total.append(line + "\n");	

	}
	input.close();
	
	return total.toString();
}
	

public static Bundle mLoadSongfromFile(File pesnicka, Context kontext) {
    
	// Starts as an empty Bundle and is replaced only if the reader returns normally, so an open or
	// parse failure gives the caller an empty Bundle, not null, after the toast.
	Bundle bundle = new Bundle();
try (InputStream inputStream = new FileInputStream(pesnicka)) {
	XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	parser.setInput(inputStream, null);

	bundle =  mReadAndParseXML_Song(parser); 
	
} catch (XmlPullParserException e) {
 	Toast.makeText(kontext, "Error ParsePulling Song Document", Toast.LENGTH_LONG).show();
 }catch (IOException e ){
 	Toast.makeText(kontext, "Error Reading Song Document", Toast.LENGTH_LONG).show();
 }
			
return bundle;
}



/**
 * Stores the four song fields under their own tag names and ignores every other tag; if a tag
 * repeats, the last value wins. Duration is parsed as a long and volume as a double, so
 * non-numeric text throws NumberFormatException, which the XML and I/O catches in
 * mLoadSongfromFile do not handle.
 */
private static Bundle mReadAndParseXML_Song(XmlPullParser parser) throws XmlPullParserException, IOException {
//ReadAndParse XML

int event = parser.getEventType();
Bundle bundle = new Bundle();

// i counts loop passes. nextText consumes a field's text and end tag, so each field costs one
// pass. If a document runs past 3000 passes, it returns only the fields read so far.
int i = 0;
	// stop at the end of the document or after 3000 events
	while (event != XmlPullParser.END_DOCUMENT && i < 3000) {
	    switch (event){
	        case XmlPullParser.START_DOCUMENT:
	            break;
	        case XmlPullParser.START_TAG:
	        

	            switch (parser.getName()) {
                case "songTitle" :
                   bundle.putString("songTitle", parser.nextText());
                   break;
                
                case "songPath" :
                	bundle.putString("songPath", parser.nextText());
                   break; 
                
                case "songDuration" :
                	bundle.putLong("songDuration", Long.parseLong(parser.nextText()));
                   break;
                
                case "songVolume" :
                	bundle.putDouble("songVolume", Double.parseDouble(parser.nextText()));
                   break;
            }
	            break;
	        
	          
	            
	        case XmlPullParser.END_TAG:
	        
	        	break;
	        }
	event = parser.next();
	i++;
	}
	

	return bundle;
}


//LOADING XML
public static Bundle mLoadSongAdvancedfromFile(File pesnicka, Context kontext) {
		    
			Bundle bundle = new Bundle();
		try (InputStream inputStream = new FileInputStream(pesnicka)) {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);

			bundle =  mReadAndParseXML_SongAdvanced(parser); 
			
	} catch (XmlPullParserException e) {
			Toast.makeText(kontext, "Error ParsePulling Song Advanced Document", Toast.LENGTH_LONG).show();
		}catch (IOException e ){
			Toast.makeText(kontext, "Error Reading Song Advanced Document", Toast.LENGTH_LONG).show();
		}
	
	
		return bundle;
	}

	 	
	
	/**
	 * Collects each <Marker> inside <Markers> into its own Bundle, stored in the result under its
	 * index "0", "1", and so on. This is the same layout BuildXMLsong writes out from
	 * mGetAdvancedNeedSave. All other top-level tags are ignored.
	 */
	private static Bundle mReadAndParseXML_SongAdvanced(XmlPullParser parser) throws XmlPullParserException, IOException {
		//ReadAndParse XML

		int event = parser.getEventType();
		Bundle bundle = new Bundle();
	
		// The 100-pass limit counts only outer events. The inner loop consumes everything inside
		// <Markers> within one outer pass, so a long marker list does not use up the limit.
		int i = 0;
			// stop at the end of the document or after 100 events
			while (event != XmlPullParser.END_DOCUMENT && i < 100) {
			    switch (event){
			        case XmlPullParser.START_DOCUMENT:
			            break;
			        case XmlPullParser.START_TAG:
			        

			            switch (parser.getName()) {
		                case "Markers" :
		                    // These three values are not reset between markers, so a <Marker>
		                    // missing a child keeps the previous marker's value. Before the first
		                    // marker, type and resource are empty and position is 0. Example: a
		                    // marker (5, "A", "x") followed by one with only position 9 and
		                    // resource "y" stores the second as (9, "A", "y").
		                    String MarkerType = new String();
		                	Long MarkerPosition = new Long(0);
		                    String MarkerResource = new String();		                
		                
		                     int m = 0;
		                     // read markers until </Markers> or the document's end, each finished <Marker> is stored under its index
		                     while ((event != XmlPullParser.END_TAG || !parser.getName().equals("Markers")) && event != XmlPullParser.END_DOCUMENT){
		                     
		                     switch (event){
			                        case XmlPullParser.START_TAG:
			                        		switch (parser.getName()) {
			                			            case "MarkerPosition" :
			                			            	MarkerPosition = Long.parseLong(parser.nextText());
			                			                   break;

			                			            case "MarkerType" :
				                			            MarkerType = parser.nextText();
			                			                   break;

			                			            case "MarkerResource" :
				                			            MarkerResource = parser.nextText();
			                			                   break;			                			                   
			                		                } 
			                              break;
			
			                              
			                              case XmlPullParser.END_TAG:
			                            	  // A marker is committed at its end tag, so the order
			                            	  // of its children does not matter. Two <Marker>
			                            	  // elements give keys "0" and "1", with m counting up
			                            	  // from 0.
			                            	  if (parser.getName().equals("Marker")) {
			                            		  Bundle bund = new Bundle();
			                            		  			                            		  
			                            		  bund.putString("MarkerType", MarkerType);
			                            		  bund.putLong("MarkerPosition", MarkerPosition);
			                            		  bund.putString("MarkerResource", MarkerResource);			                            		  
			                            		  bundle.putBundle(String.valueOf(m), bund);
			                            		  m++;
			                            	  } 
			                              break;
			                        }
	                			            event = parser.next();
	                			      }
		                   // The inner loop exits on </Markers> or at the document's end. The
		                   // outer loop then advances past that event.
		                   break;
		                }
			            
			            break;
			        
			          
			            
			        case XmlPullParser.END_TAG:
			        
			        	break;
			        }
			event = parser.next();
			i++;
			}
			

			return bundle;
		}


//LOADING XML
	private static List<Bundle> mReadAndParseXML_Playlist(XmlPullParser parser) throws XmlPullParserException, IOException {
	// read and parse XML
		    int event = parser.getEventType();
		    // Every field goes into one working bundle. At a </Song> (case ignored), that bundle
		    // is added to the list and replaced, but only if it holds a songTitle. Otherwise the
		    // song is skipped and its other fields carry into the next song. The container tags
		    // Playlist, Properties and Songs are not matched, so they are ignored.
		    List<Bundle> bundleList = new ArrayList<Bundle>();
		    Bundle bundle = new Bundle();
		    
		    // Playlists that run past 5000 passes return only the songs completed so far.
		    int i = 0;
		    	// stop at the end of the document or after 5000 events
		    	while (event != XmlPullParser.END_DOCUMENT && i < 5000) {
		    	    
		    	
		    	    switch (event){
		    	        case XmlPullParser.START_DOCUMENT:
		    	            break;
		    	            
		    	        case XmlPullParser.START_TAG:
		    	        

		    	            switch (parser.getName()) {
		                    case "songTitle" :
		                       bundle.putString("songTitle", parser.nextText());
		                       break;
		                    
		                    case "songPath" :
		                        bundle.putString("songPath", parser.nextText());
		                       break; 
		                    
		                    case "songDuration" :
		                        // Kept as the text produced by Utilities.getmDurationLongString,
		                        // unlike the single-song reader, which parses songDuration as a
		                        // long.
		                        bundle.putString("songDuration", parser.nextText());
		                       break;
		                       
		                    case "disableAutoPause" :
		                        // Stored under "songdisableAutoPause" rather than the tag name.
		                        // Boolean.parseBoolean gives true only for "true" in any letter
		                        // case, and false for anything else.
		                        bundle.putBoolean("songdisableAutoPause", Boolean.parseBoolean(parser.nextText()));
		                       break;
		                       
		                }     
		                break;
		        
		   
		            case XmlPullParser.END_TAG : 
	            	  //Prida bundle a nakoniec si ho vycisti aby bolo citanie bezpecne
	            	  if (parser.getName().equalsIgnoreCase("Song")) {
		            	  
		            	  if (bundle.get("songTitle") != null)
		            	  {bundleList.add(bundle); bundle = new Bundle(); }
		            	  }  
	            	  
	                  break;
	  		    
		          
		            
		    	   }

		        event = parser.next();
		        i++;
		    	}
		    	

		    	return bundleList;
	}
	
	
	/**
	 * Writes the tree from BuildXMLplaylist over the target, since "wt" truncates existing
	 * content. Failures only show a toast, and the caller gets no result.
	 */
	public void SavePlaylist(Uri uriFile, Context context, MyPlaylistContainer playlistContainer) {
		
		Toast.makeText(context, "\" " + playlistContainer.getNazov() + " \"\n...IS SAVING ...",
			      Toast.LENGTH_SHORT).show();
		
		try {
			OutputStream outputStream = context.getContentResolver().openOutputStream(uriFile, "wt");
			
			//output DOM XML to output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			   //create string from xml tree
			   transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			   transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			   transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			   StreamResult result = new StreamResult(outputStream);
			   // The DOM is built here, during the call, so a builder failure inside
			   // BuildXMLplaylist shows its own toast first.
			   transformer.transform(BuildXMLplaylist(playlistContainer,context), result);
			   
			   outputStream.close();
			   
		} catch (IOException e) {
			Toast.makeText(context, "Error Writing Document", Toast.LENGTH_LONG).show();						
		} catch (TransformerException e) {
			Toast.makeText(context, "Error Transforming Document", Toast.LENGTH_LONG).show();						
		}

	}

	/**
	 * Same writing path as SavePlaylist, for one song. vysledok becomes true, and the confirming
	 * toast appears, only after both transform and close succeed. StorageUtility.mSaveSong uses
	 * this result to decide between mAfterSaveProperties and deleting a newly created file.
	 */
	public boolean SaveSong(Uri uriFile, Context context, PolozkaPlaylistu song) {
	    boolean vysledok = false;
	    
		try {
			OutputStream outputStream = context.getContentResolver().openOutputStream(uriFile, "wt");
			
			//output DOM XML to output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			   transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			   transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			   transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			   //create string from xml tree
			   StreamResult result = new StreamResult(outputStream);
			   transformer.transform(BuildXMLsong(song, context), result);
			   outputStream.close();
			   vysledok = true;
				Toast.makeText(context, "\" " +song.getTitle()+" \"\n...IS SAVING ...",
					      Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(context, "Error Writing Document", Toast.LENGTH_LONG).show();
		} catch (TransformerException e) {
			Toast.makeText(context, "Error Transforming Document", Toast.LENGTH_LONG).show();			
		}
		return vysledok;
	}

	/**
	 * Builds <Playlist> holding an empty <Properties> and a <Songs> element with one <Song> per
	 * entry in index order. Each song carries songTitle, songPath, songDuration and
	 * disableAutoPause, the tags mReadAndParseXML_Playlist reads back. If no DocumentBuilder can
	 * be created, it shows a toast and returns null.
	 */
	private DOMSource BuildXMLplaylist(MyPlaylistContainer<PolozkaPlaylistu> playlistC, Context context) {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		  Document document;
 		  try {
			 DocumentBuilder docBuilder = documentFactory.newDocumentBuilder();
 		    document = docBuilder.newDocument();
 		   
 		  //ROOT Playlist
 		   Element rootElement = document.createElement("Playlist");
 		   document.appendChild(rootElement);
		  
 		  //Properties
 		  Element podRootElement = document.createElement("Properties");
 		  rootElement.appendChild(podRootElement);
 		  //Songs
 		  podRootElement = document.createElement("Songs");
 		  rootElement.appendChild(podRootElement);
 		  
			for (int i = 0; i < playlistC.size(); i++) {   
			  //SingleSong
			  Element song = document.createElement("Song");
			  podRootElement.appendChild(song);
			  //songTitle
			  Element songTitle = document.createElement("songTitle");
			  songTitle.appendChild(document.createTextNode(playlistC.get(i).getTitle()));
			  song.appendChild(songTitle);
			  //songPath
			  Element songPath = document.createElement("songPath");
			  songPath.appendChild(document.createTextNode(playlistC.get(i).getmData()));
			  song.appendChild(songPath);
			  //songDuration
			  Element songDuration = document.createElement("songDuration");
			  songDuration.appendChild(document.createTextNode(Utilities.getmDurationLongString(playlistC.get(i).mGetmDuration())));
			  song.appendChild(songDuration);
			  //disableAutoPause
			  Element disableAutoPause = document.createElement("disableAutoPause");
			  disableAutoPause.appendChild(document.createTextNode(String.valueOf(playlistC.get(i).isDisableAutoPause())));
			  song.appendChild(disableAutoPause);
			}
		      return new DOMSource(document);

 		   
 		  } catch (ParserConfigurationException e) {
 			  Toast.makeText(context, "Error Building Document", Toast.LENGTH_LONG).show();				
 			  
 			  return null;

 		  }
 		  
	}

	/**
	 * Builds a <Song> root with the four fields mReadAndParseXML_Song reads, plus a <Markers>
	 * element in the layout mReadAndParseXML_SongAdvanced reads. On builder failure it shows a
	 * toast and returns null.
	 */
	private DOMSource BuildXMLsong(PolozkaPlaylistu song, Context context) {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		  Document document;
 		  try {
			  DocumentBuilder docBuilder;
			  docBuilder = documentFactory.newDocumentBuilder();
 		    document = docBuilder.newDocument();
 		   
 		  //ROOT Song
 		   Element rootElement = document.createElement("Song");
 		   document.appendChild(rootElement);
		  //songTitle
		  Element songTitle = document.createElement("songTitle");
		  songTitle.appendChild(document.createTextNode(song.getTitle()));
		  rootElement.appendChild(songTitle);
		  //songPath
		  Element songPath = document.createElement("songPath");
		  songPath.appendChild(document.createTextNode(song.getmData()));
		  rootElement.appendChild(songPath);
		  //songDuration
		  Element songDuration = document.createElement("songDuration");
		  songDuration.appendChild(document.createTextNode(Utilities.getmDurationLongString(song.mGetmDuration())));
		  rootElement.appendChild(songDuration);
		  //songVolumeDB
		  Element songVolumeDB = document.createElement("songVolume");
		  songVolumeDB.appendChild(document.createTextNode(String.valueOf(song.mGetVolumeDb())));
		  rootElement.appendChild(songVolumeDB);
		  
		  
		  
		  //Markers
		  Element markerRootElement = document.createElement("Markers");
		  
		  Bundle markerBundle = song.mGetAdvancedNeedSave();
		  int i = 0;
		  
		  if (markerBundle != null) {
			  
			  //markers are stored under consecutive indexes "0", "1", ...
			  Bundle singleMarker = markerBundle.getBundle(String.valueOf(i));
			  
			  // The loop stops at the first missing index, so keys "0", "1" and "3" write only the
			  // first two markers.
			  while (singleMarker != null){
						  
			  //Marker	  
			  Element marker = document.createElement("Marker");
			  
			  //MarkerPosition
			  Element markerPosition = document.createElement("MarkerPosition");
			  markerPosition.appendChild(document.createTextNode(String.valueOf(singleMarker.getLong("MarkerPosition"))));
			  marker.appendChild(markerPosition);
			  //MarkerType
			  Element markerType = document.createElement("MarkerType");
			  markerType.appendChild(document.createTextNode(singleMarker.getString("MarkerType")));
			  marker.appendChild(markerType);
			  //MarkerResource
			  Element markerResource = document.createElement("MarkerResource");
			  markerResource.appendChild(document.createTextNode(singleMarker.getString("MarkerResource")));
			  marker.appendChild(markerResource);
			  
			  markerRootElement.appendChild(marker);
			    
			  //next marker
			  i++;	   
			  singleMarker = markerBundle.getBundle(String.valueOf(i));
			   
		  	 }
			
			  
		  } 
		  
		  // <Markers> is appended even when empty, which happens when mGetAdvancedNeedSave returns
		  // null or has no "0" entry.
		  rootElement.appendChild(markerRootElement);
		  
 		      return new DOMSource(document);
 		   
 		  } catch (ParserConfigurationException e) {
 			  Toast.makeText(context, "Error Building Document", Toast.LENGTH_LONG).show();				
 			 
 			  return null;
 		  }
		  
		  }			 
		  
}
