/*
 * Parses a folder-listing JSON object into four lists: subfolders, audio files, video files and
 * image files. parse finds collectionContents, sends each "collection" entry to parseJsonFolder
 * and each "file" entry to parseJsonFile, and both append to the shared lists. Calling parse again
 * adds to the existing lists, and the getters return those lists directly.
 */
package com.lormenia.common.client.ucloud;

import com.lormenia.common.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderListResponse {
	private static final String Tag = "FolderListResponse";
	private static final String KEY_COLLECTION_CONTENTS			= "collectionContents";
	private static final String KEY_COLLECTION					= "collection";
	private static final String KEY_DISPLAYNAME 		= "displayName";
	private static final String KEY_SIZE 				= "size";
	private static final String KEY_LAST_MODIFIED		= "lastModified";
	private static final String KEY_MEDIA_TYPE			= "mediaType";
	private static final String KEY_PRESENT_ON_SERVER	= "presentOnServer";
	private static final String KEY_REF					= "ref";
	private static final String KEY_FILE				= "file";
	
	private ArrayList<FileElement> mAudioFileElement;
	private ArrayList<FileElement> mVideoFileElement;
	private ArrayList<FileElement> mFolderElement;
	private ArrayList<FileElement> mImageFileElement;
	
	public FolderListResponse()
	{
		mAudioFileElement = new ArrayList<FileElement>();
		mVideoFileElement = new ArrayList<FileElement>();
		mFolderElement = new ArrayList<FileElement>();
		mImageFileElement = new ArrayList<FileElement>();
	}
	
	/**
	 * isUploadFolder only matters for files whose media type matches none of the known patterns.
	 */
	public void parse(String result, boolean isUploadFolder)
	{
		if (result == null)
		{
			return;
		}
		try {
			// A missing collectionContents object throws, so the catch below leaves all four lists
			// untouched.
			JSONObject srcJSON = new JSONObject(result); 
			
			//found that collectionContents is designated as JSON Object type
			JSONObject collectionContents= srcJSON.getJSONObject(KEY_COLLECTION_CONTENTS);
			
			//collection: sub folder list
			JSONArray responseArrayFolder = collectionContents.optJSONArray(KEY_COLLECTION); 
			JSONObject responseFolder = null;
			// The server may send "collection" as an array or as a single object. optJSONArray
			// returns null for the single-object form, so optJSONObject is tried next.
			if(responseArrayFolder != null) 
			{
				int nFolderArrayLen = responseArrayFolder.length(); 
				Debug.e(false, Tag, "parse -- responseArrayFolder() = " + nFolderArrayLen);
				if(nFolderArrayLen <1)
				{
					Debug.e(false, Tag, "parse -- responseArrayFolder is empty");
				}
				for(int i = 0; i < nFolderArrayLen; i++) {
					// getJSONObject throws on an item that is not an object. That jumps to the
					// outer catch and ends the whole parse, so no files are read either.
					responseFolder = responseArrayFolder.getJSONObject(i);
					parseJsonFolder(responseFolder);
				}
			} else { 
				responseFolder = collectionContents.optJSONObject(KEY_COLLECTION);
				if(responseFolder != null) 
				{
					Debug.e(false, Tag, "parse -- responseFolder = " + responseFolder.toString());
					parseJsonFolder(responseFolder);
				} else 
					Debug.e(false, Tag, "parse -- responseFolder is empty");
			} 
			
			//file element: files under this folder
			JSONArray responseArrayFile = collectionContents.optJSONArray(KEY_FILE); 
			JSONObject responseFile = null;
			if(responseArrayFile != null)
			{
				int nFileArrayLen = responseArrayFile.length();
				Debug.e(false, Tag, "parse -- responseArrayFile.length() = " + nFileArrayLen);
				// An empty file array has nothing left to process, so returning early is the same
				// as finishing normally.
				if(nFileArrayLen <1)
				{
					return;
				}
				for(int i = 0; i < nFileArrayLen; i++) {
					responseFile = responseArrayFile.getJSONObject(i);
					parseJsonFile(responseFile, isUploadFolder);
				}
			} else {
				responseFile = collectionContents.optJSONObject(KEY_FILE); 
				if(responseFile!=null) 
				{
					Debug.e(false, Tag, "parse -- responseFile = " + responseFile.toString());
					parseJsonFile(responseFile, isUploadFolder);
				} else 
					Debug.e(false, Tag, "parse -- FileElement is empty");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts one file into audio, video or image, or drops it. The checks run in order, so
	 * "audio/mp4" counts as audio. "video/mp2ts" counts as video because it starts with "video"
	 * and contains "ts". "image/png" is dropped unless the folder is an upload folder and the
	 * name's extension contains "3gp".
	 */
	private void parseJsonFile(JSONObject responseFile, boolean isUploadFolder)
	{
		try {
			// getString throws when the key is absent, and the catch below then skips this entry.
			String mediaType = responseFile.getString(KEY_MEDIA_TYPE);
			Debug.e(false, Tag, "parseJsonFile -- mediaType = " + mediaType);
			if (mediaType == null)
				return;
			
			
			int ucloudFileType = 0;  // 1:audio / 2:video / 3:image
			if (mediaType.toLowerCase().contains("audio"))
			{
				ucloudFileType = 1;
			}
			else if (mediaType.toLowerCase().contains("mp4") || mediaType.toLowerCase().contains("3gp") || 
					(mediaType.toLowerCase().startsWith("video") && mediaType.toLowerCase().contains("ts")) || mediaType.toLowerCase().contains("webm") || 
					mediaType.toLowerCase().contains("avi") || mediaType.toLowerCase().contains("mov"))
			{
				ucloudFileType = 2;
			}
			else if (mediaType.toLowerCase().contains("jpeg"))
			{
				ucloudFileType = 3;
			}
			else if (isUploadFolder)
			{
				// 업로드 폴더인 경우는 확장자만 보던가 하자.
				Debug.e(false, Tag, "parseJsonFile -- isUploadFolder");
				
				String name = responseFile.getString(KEY_DISPLAYNAME);
				if (name == null)
				{
					return;
				}
				
				int idx  = name.lastIndexOf(".");
				if (-1 == idx
				|| name.length() <= idx)
				{
					return;
				}
				
				// The suffix keeps the dot: "clip.3GP" gives ".3GP", which lowercases to a match,
				// so the file counts as video.
				String surfix = name.substring(idx);
				Debug.e(false, Tag, "parseJsonFile -- surfix = " + surfix);
				
				// .3gp 확장자만 video로 취급
				if (surfix.toLowerCase().contains("3gp"))
				{
					ucloudFileType = 2;
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			
			// All five keys are required; if any one is missing the entry is skipped without being
			// added to a list.
			String displayName = responseFile.getString(KEY_DISPLAYNAME);
			String size = responseFile.getString(KEY_SIZE);
			String lastModified = responseFile.getString(KEY_LAST_MODIFIED);
			String presentOnServer = responseFile.getString(KEY_PRESENT_ON_SERVER);
			String ref = responseFile.getString(KEY_REF);
			FileElement fileElement = new FileElement(displayName, size, lastModified,
					mediaType, presentOnServer, ref);
			
			if (1 == ucloudFileType)
			{
				mAudioFileElement.add(fileElement);
			}
			else if (2 == ucloudFileType)
			{
				mVideoFileElement.add(fileElement);
			}
			else if (3 == ucloudFileType)
			{
				mImageFileElement.add(fileElement);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Folders keep only their display name and ref; size, date, media type and server flag are
	 * null. A folder missing either key is skipped.
	 */
	private void parseJsonFolder(JSONObject responseFolder)
	{
		try {
			String displayName = responseFolder.getString(KEY_DISPLAYNAME);
			String ref = responseFolder.getString(KEY_REF);
			FileElement fileElement = new FileElement(displayName, null, null,
					null, null, ref);
			mFolderElement.add(fileElement);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<FileElement> getAudioFileElements() { return mAudioFileElement; }
	public ArrayList<FileElement> getVideoFileElements() { return mVideoFileElement; }
	public ArrayList<FileElement> getImageFileElements() { return mImageFileElement; }
	public ArrayList<FileElement> getFolderElements() { return mFolderElement; }
}
