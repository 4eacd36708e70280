package com.lormenia.common.client.ucloud;

import com.lormenia.common.Debug;
import com.lormenia.common.client.BaseHttpClient;
import com.lormenia.common.component.CharacterUtil;
import com.lormenia.player.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Extending BaseHttpClient gives this instance the GET, POST and PUT helpers used by every request
 * except the download. One instance holds a whole session's state, from the login token to the
 * sorted media lists.
 */
public class UcloudClient extends BaseHttpClient {
	private static final String Tag = "UcloudClient";
	
	public static final String USER_ID = "sample_user";
	public static final String PASSWROD = "YOUR_PASSWORD";
	public static final String ID_TYPE = "1";
	
	private static final String DOMAIN = "android";
	
	/**
	 * Every endpoint is BASE_URL plus DOMAIN plus a path; the login request, for example, goes to
	 * BASE_URL + "android/login3".
	 */
	private static final String BASE_URL = "https://gate.ucloud.com/api/";
	
	/**
	 * Display name matched during folder listing to find the upload folder, and used as the folder
	 * name when it has to be created.
	 */
	private static final String UPLOAD_FOLDER_NAME = "olleh player";
	
	private static final String FOLDER_LISTING_PARAM_START = "start";
	private static final String FOLDER_LISTING_PARAM_MAX = "max";
	private static final String FOLDER_LISTING_PARAM_SORT_FIELD = "sortField";
	private static final String FOLDER_LISTING_PARAM_SORT_TYPE = "sortType";
	
	private static final String FOLDER_LISTING_PARAM_VALUE_START = "0";
	/**
	 * Sent as max on every folder listing request together with start 0, so each folder is asked
	 * for in one page beginning at its first entry.
	 */
	private static final String FOLDER_LISTING_PARAM_VALUE_MAX = "3000";
	public static final String FOLDER_LISTING_PARAM_VALUE_SORT_FIELD_NAME = "name";  
	public static final String FOLDER_LISTING_PARAM_VALUE_SORT_FIELD_MODIFIED = "modified";  
	private static final String FOLDER_LISTING_PARAM_VALUE_SORT_TYPE = "asc";
	
	/**
	 * Values for the type argument of the sort and get methods; any other value makes the sort
	 * methods only log and the get methods return null.
	 */
	public static final int SORT_FIELD_TITLE = 1;
	public static final int SORT_FIELD_DATE = 2;
	
	/**
	 * Authorization header value taken from a successful login response and sent on every later
	 * request; null until parseLoginResponse succeeds, and reset by init.
	 */
	private String mLocation;
	/**
	 * Ref of the upload folder, set when listing finds it or when postCreateUploadFolder creates
	 * it; getUploadPath and putFileUpload return null while it is null.
	 */
	private String mUploadFolder;
	InitResponse mInitResponse;
	/**
	 * When true, parseFolderListResponse stops descending and postCreateUploadFolder returns null;
	 * init does not reset it.
	 */
	private boolean mListingCancelFlag = false;
	
	/**
	 * One parsed response per listed folder, in the depth-first order parseFolderListResponse
	 * visits them. initFolderListResponse must create it before listing, because init and every
	 * delete method set it to null.
	 */
	ArrayList<FolderListResponse> mFolderListResponse;
	/**
	 * For each media type, Source is the flattened unsorted list, Title a temporary
	 * collator-sorted copy, KoreanTitle the bucketed title order and Date the date-sorted copy.
	 */
	private ArrayList<FileElement> mSourceAudioFileElement;
	private ArrayList<FileElement> mTitleAudioFileElement;
	private ArrayList<FileElement> mSourceVideoFileElement;
	private ArrayList<FileElement> mTitleVideoFileElement;
	private ArrayList<FileElement> mSourceImageFileElement;
	private ArrayList<FileElement> mTitleImageFileElement;
	
	private ArrayList<FileElement> mKoreanTitleAudioFileElement;
	private ArrayList<FileElement> mDateAudioFileElement;
	private ArrayList<FileElement> mKoreanTitleVideoFileElement;
	private ArrayList<FileElement> mDateVideoFileElement;
	private ArrayList<FileElement> mKoreanTitleImageFileElement;
	private ArrayList<FileElement> mDateImageFileElement;
	
	
	/**
	 * Runs at the start of each login so no listing, upload folder, init data or token from an
	 * earlier session survives. The delete calls also null mFolderListResponse, so
	 * initFolderListResponse is needed again before the next listing.
	 */
	private void init()
	{
		mInitResponse = null;
		if(null != mFolderListResponse)
		{
			mFolderListResponse.clear();
		}
		deleteAudioFolderListResponse();
		deleteVideoFolderListResponse();
		deleteImageFolderListResponse();
		setLogIn(false);
		mLocation = null;
		mUploadFolder = null;
	}
	
	public String postLogin(String id, String pw,String idType)
	{	
		init();
		String postURL = BASE_URL + DOMAIN + "/" + "login3";
		BasicHeader[] headers = {new BasicHeader("Accept", "application/json")};
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();   
		nameValuePairs.add(new BasicNameValuePair("username", id));    
		nameValuePairs.add(new BasicNameValuePair("password", pw));
		// The type field is fixed at 4 for this request.
		nameValuePairs.add(new BasicNameValuePair("type", "4"));
		// The POST helper returns the whole HttpResponse, so the status is checked here before the
		// body is read.
		HttpResponse reponse= doHttpPost(postURL, headers, nameValuePairs);
		
		String responseString = null; 
		if(null == reponse)
		{
			responseString = null; 
		}
		else
		{
			int status = reponse.getStatusLine().getStatusCode();
			// Only status 200 yields text; a 200 with no entity still returns null, as do other
			// statuses and read errors. The text is meant to be passed to parseLoginResponse.
			if(status==200)
			{
				HttpEntity result = reponse.getEntity();
				if(null != result)
				{
					try {
							responseString = EntityUtils.toString(result, "UTF-8"); 
							Log.d("OllehMediaPlayer", "[UcloudClient.postLogin] response="+responseString);
					} catch (ParseException e) {
							e.printStackTrace();
							return null;
					} catch (IOException e) {
							e.printStackTrace();
							return null;
					}
				}

				Debug.e(false, Tag,"postLogin -- responseString = "+responseString);
			}
			else
			{
				Debug.e(false, "OllehMediaPlayer","[UcloudClient.postLogin] result code="+status);
				try {
					throw new Exception("");
				} catch (Exception e1) {
					e1.printStackTrace();
					responseString = null; 
				}
			}
		}
		
		return responseString;
	}

	public String getInitAll()
	{	
		String responseString = null;
		// Once this is cleared, a fresh listing or postCreateUploadFolder has to set the upload
		// folder again before uploads can run.
		mUploadFolder = null;
		String getURL = BASE_URL + DOMAIN + "/" + "init/all";
		
		BasicHeader[] headers = {new BasicHeader("Accept", "application/json"),new BasicHeader("Authorization", mLocation)};
		// mLocation must already hold the token from parseLoginResponse, otherwise the
		// Authorization header carries no login.
		HttpEntity reponse = super.doHttpGet(getURL, headers, null);
		if(null != reponse)
		{
			try {
					responseString = EntityUtils.toString(reponse, "UTF-8"); 
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		Debug.e(false, Tag,"getInitAll -- responseEntity = "+responseString);
		
		return responseString;
	}
	
	public String getFolderList(String folderUrl)
	{		
		String responseString = null;
		
		BasicHeader[] headers = {new BasicHeader("Accept", "application/json"),new BasicHeader("Authorization", mLocation)};
		// folderUrl is a folder ref from an earlier listing, used directly as the request URL.
		// Only the first of the four addParameter calls passes true.
		String url = addParameter(folderUrl,FOLDER_LISTING_PARAM_START,FOLDER_LISTING_PARAM_VALUE_START,true);
		url = addParameter(url,FOLDER_LISTING_PARAM_MAX, FOLDER_LISTING_PARAM_VALUE_MAX, false);
		url = addParameter(url,FOLDER_LISTING_PARAM_SORT_FIELD, FOLDER_LISTING_PARAM_VALUE_SORT_FIELD_NAME, false);	
		url = addParameter(url,FOLDER_LISTING_PARAM_SORT_TYPE, FOLDER_LISTING_PARAM_VALUE_SORT_TYPE, false);
		
		HttpEntity reponse = super.doHttpGet(url, headers, null);
		if(null != reponse)
		{
			try {
				responseString = EntityUtils.toString(reponse, "UTF-8"); 
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		Debug.e(false, Tag,"getFolderList -- responseEntity = "+responseString);
		
		return responseString;
	}
	
	public InputStream getFileDownload(FileElement fileElement)
	{
		InputStream resultStream = null;
		// Uses a separate BaseHttpClient instance rather than this one's helpers. The caller reads
		// the content stream returned by that response's entity.
		BaseHttpClient client = new BaseHttpClient();
		// The ref's tail from the "sc:" marker is appended after "down/file/:" to build the
		// download URL.
		String sc = getSubStringSC(fileElement.getRef());
		String getURL = BASE_URL + DOMAIN + "/" + "down/file/:" + sc;
		
		BasicHeader[] headers = {new BasicHeader("Accept", "application/json"),new BasicHeader("Authorization", mLocation)};
		HttpEntity response = client.doHttpGet(getURL, headers, null);
		if(null == response)
		{
			Debug.e(false, Tag,"getFileDownload -- InputStream is null");
		}
		else
		{
			try {
				resultStream = response.getContent();
				if(null == resultStream)
				{
					Debug.e(false, Tag,"getFileDownload -- InputStream is null");
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return resultStream;
	}

	/**
	 * Creates an entry named fileName and returns the Location header of the reply, or null. With
	 * isFileCreate true the parent is the upload folder and format=file is sent, so a file entry
	 * is made. With false the parent is the web archive from the init response and a folder is
	 * made, so parseInitResponse must have run first.
	 */
	private String postCreateEmptyFile(boolean isFileCreate, String fileName)
	{
		String response = null;
		String sc;
		if(isFileCreate)
		{
			sc = getSubStringSC(mUploadFolder);
		}
		else
		{
			sc = getSubStringSC(mInitResponse.getWebArchive());
		}
		// sc is null when the parent ref is null or lacks the "sc:" marker; no request is sent
		// then and null is returned.
		if(null == sc)
		{
			Debug.e(false, Tag,"postCreateEmptyFile -- sc is null");
		}
		else
		{
			String postURL = BASE_URL + DOMAIN + "/"  + "create/folder/:" + sc;
			BasicHeader[] headers = {new BasicHeader("Accept", "application/json"),new BasicHeader("Authorization", mLocation)};
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();   

			if(isFileCreate)
			{
				nameValuePairs.add(new BasicNameValuePair("format", "file"));
			}
			nameValuePairs.add(new BasicNameValuePair("displayName", fileName));
			
			HttpResponse reponse= super.doHttpPost(postURL, headers, nameValuePairs);
			if(null == reponse)
			{
				response = null;
			}
			else
			{
				StatusLine statusLine = reponse.getStatusLine();
				if(null == statusLine)
				{
					response = null;
				}
				else
				{
					// Success is signalled only by 204 No Content, with the new entry's address in
					// the Location header; any other status gives null.
					if(statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT)
					{
						response = reponse.getFirstHeader("Location").getValue();
						Debug.e(false, Tag,"postCreateEmptyFile -- location = "+response);
					}
					else
					{
						try {
							throw new Exception("");
						} catch (Exception e1) {
							e1.printStackTrace();
							response = null;
						}
					}
				}
			}
		}
		
		return response;
	}

	/**
	 * Creates the empty file entry for an upload and returns its location without sending any
	 * content. The name is the text after the last slash, so "/sdcard/Music/a.mp3" gives "a.mp3",
	 * while a path with no slash is used whole because lastIndexOf returns -1.
	 */
	public String getUploadPath(String fullFilePath)
	{
		String response = null;
		Debug.e(false, Tag,"getUploadPath -- filePath = "+fullFilePath);
		if((null != fullFilePath) && (null != mUploadFolder))
		{
			String fileName = fullFilePath.substring(fullFilePath.lastIndexOf("/") + 1);
			response = postCreateEmptyFile(true, fileName);
		}
		return response;
	}
	
	/**
	 * Makes two requests: it creates the empty file entry, then PUTs the file's bytes to the
	 * returned location. The result is the location's tail from "sc:", returned once the entry
	 * exists whatever the PUT status. It is null if the path or upload folder is missing or the
	 * entry could not be created.
	 */
	public String putFileUpload(String fullFilePath)
	{
		String response = null;
		if((null == fullFilePath) || (null == mUploadFolder))
		{
		}
		else
		{
			String fileName = fullFilePath.substring(fullFilePath.lastIndexOf("/") + 1);
			String location = postCreateEmptyFile(true, fileName);
			if(null == location)
			{
			}
			else
			{
				response = getSubStringSC(location);
				
				BasicHeader[] headers = {new BasicHeader("Authorization", mLocation)};
				File file = new File(fullFilePath);
				FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
				// Chunked transfer sends the file as it is read, as binary/octet-stream, to the
				// full Location URL returned by the create call.
				fileEntity.setChunked(true);
				Debug.e(false, Tag,"putFileUpload -- FileEntity create ");
				Debug.e(false, Tag,"putFileUpload -- httpclient.execute ");
				HttpResponse putResponse = super.doHttpPut(location, headers, fileEntity);
				if(null != putResponse)
				{
					Debug.e(false, Tag,"putFileUpload -- response.status = "+putResponse.getStatusLine());
				}
			}
		}
			
		return response;
	}
	
	/**
	 * Parses the login text, and only when the parsed response reports OK does it store the token
	 * in mLocation and set the logged-in flag. A null input gives null, and a failed login still
	 * returns the parsed object for the caller to inspect.
	 */
	public LogInResponse parseLoginResponse(String postLoginResponse) 
	{
		LogInResponse response;
		if(null == postLoginResponse)
		{
			response = null;
		}
		else
		{
			response = new LogInResponse();
			response.parse(postLoginResponse);
			
			if(response.isOK())
			{
				mLocation = response.getLocation();
				setLogIn(true);
			}
		}
		
		return response;
	}
	
	public String getLocation() 
	{
		return mLocation;
	}
	
	/**
	 * A null argument keeps the previous init response; init clears it at each login.
	 */
	public void parseInitResponse(String getInitAllResponse) 
	{
		if(null != getInitAllResponse)
		{
			mInitResponse = new InitResponse();
			mInitResponse.parse(getInitAllResponse);
		}
	}
	
	public boolean isUploadFolder()
	{
		return (null != mUploadFolder);
	}
	
	/**
	 * Returns the upload folder ref, creating it under the web archive only when neither an
	 * earlier call nor the folder listing has set mUploadFolder. If creation fails, null is stored
	 * and a later call tries again.
	 */
	public String postCreateUploadFolder()
	{
		String response;
		if(mListingCancelFlag)
		{
			response = null;
		}
		else
		{
			if(null != mUploadFolder)
			{
				Debug.e(false, Tag,"postCreateUploadFolder -- mUploadFolder aleady was created.");
				Debug.e(false, Tag,"postCreateUploadFolder -- mUploadFolder = "+mUploadFolder);
				response = mUploadFolder;
			}
			else
			{
				mUploadFolder = postCreateEmptyFile(false, UPLOAD_FOLDER_NAME);
				response = mUploadFolder;
				Debug.e(false, Tag,"postCreateUploadFolder -- mUploadFolder create mUploadFolder = "+mUploadFolder);
			}
		}
		
		return response;
	}
	
	public void setListingCancelFlag(boolean cancelFlag)
	{
		mListingCancelFlag = cancelFlag;
	}
	
	/**
	 * Depth-first crawl: it parses one folder's listing, appends it to mFolderListResponse, then
	 * fetches and parses each subfolder in turn with one GET per folder. The isUploadFolder flag
	 * is handed to the parser for this level only. The cancel flag is checked on entry at every
	 * level, so once set, each pending call returns at once. mFolderListResponse must not be null.
	 */
	public void parseFolderListResponse(String folderListResponse, boolean isUploadFolder) 
	{
		if(mListingCancelFlag)
		{
		}
		else
		{
			if(null != folderListResponse)
			{
				FolderListResponse element = new FolderListResponse();
				element.parse(folderListResponse,isUploadFolder);
				mFolderListResponse.add(element);
	
				Debug.e(false, Tag,"parseFolderListResponse -- mFolderListResponse size = "+mFolderListResponse.size());
				ArrayList<FileElement> folderElement = element.getFolderElements();
				int size = folderElement.size();
				// Recurse into every sub folder, remembering the upload folder when found
				for(int i = 0; i < size; i++)
				{
					FileElement folder = folderElement.get(i);
					// Reset for each subfolder so only the one named as the upload folder gets
					// true; if several match, the last one visited wins mUploadFolder.
					isUploadFolder = false;
					if(UPLOAD_FOLDER_NAME.equals(folder.getDisplayName()))
					{
						mUploadFolder = folder.getRef();
						isUploadFolder = true;
					}
					
					// A failed fetch returns null, which the recursive call ignores, so that
					// branch is skipped.
					String newFolderListResponse = getFolderList(folder.getRef());
					parseFolderListResponse(newFolderListResponse,isUploadFolder);
				}
			}
		}
	}

	public InitResponse getInitResponse() 
	{
		return mInitResponse;
	}
	
	/**
	 * Must be called before parseFolderListResponse after construction, after login, or after any
	 * delete method, since those leave the list null.
	 */
	public void initFolderListResponse()
	{
		mFolderListResponse = new ArrayList<FolderListResponse>();
	}
	
	/**
	 * Also drops the shared folder listing, so calling any one of the three delete methods removes
	 * the listing the other types' collect methods read; the other types' own lists stay.
	 */
	public void deleteAudioFolderListResponse()
	{
		if(null != mFolderListResponse)
		{
			mFolderListResponse.clear();
			mFolderListResponse = null;
		}
		if(null != mSourceAudioFileElement)
		{
			mSourceAudioFileElement.clear();
			mSourceAudioFileElement = null;
		}
		if(null != mKoreanTitleAudioFileElement)
		{
			mKoreanTitleAudioFileElement.clear();
			mKoreanTitleAudioFileElement = null;
		}
		if(null != mDateAudioFileElement)
		{
			mDateAudioFileElement.clear();
			mDateAudioFileElement = null;
		}
	}
	
	public void deleteVideoFolderListResponse()
	{
		if(null != mFolderListResponse)
		{
			mFolderListResponse.clear();
			mFolderListResponse = null;
		}
		if(null != mSourceVideoFileElement)
		{
			mSourceVideoFileElement.clear();
			mSourceVideoFileElement = null;
		}
		if(null != mKoreanTitleVideoFileElement)
		{
			mKoreanTitleVideoFileElement.clear();
			mKoreanTitleVideoFileElement = null;
		}
		if(null != mDateVideoFileElement)
		{
			mDateVideoFileElement.clear();
			mDateVideoFileElement = null;
		}
	}
	
	public void deleteImageFolderListResponse()
	{
		if(null != mFolderListResponse)
		{
			mFolderListResponse.clear();
			mFolderListResponse = null;
		}
		if(null != mSourceImageFileElement)
		{
			mSourceImageFileElement.clear();
			mSourceImageFileElement = null;
		}
		if(null != mKoreanTitleImageFileElement)
		{
			mKoreanTitleImageFileElement.clear();
			mKoreanTitleImageFileElement = null;
		}
		if(null != mDateImageFileElement)
		{
			mDateImageFileElement.clear();
			mDateImageFileElement = null;
		}
	}
	
	// Orders the already sorted elements as Korean, English, others, then numbers
	private void sortKorean(ArrayList<FileElement> source, ArrayList<FileElement> result)
	{
		ArrayList<FileElement> mKorean = new ArrayList<FileElement>();
		ArrayList<FileElement> mEnglish = new ArrayList<FileElement>();
		ArrayList<FileElement> mNum = new ArrayList<FileElement>();
		ArrayList<FileElement> metc = new ArrayList<FileElement>();
		
		Debug.e(false, Tag,"sortKorean -- before srcElement.size = "+source.size());
		
		// Each display name must be non-empty, since charAt(0) is read. The tests run number,
		// alphabet, Korean in that order, so the first match decides the bucket. Each bucket keeps
		// the source order: buckets Korean [k1, k2], English [e1], other [] and number [n1]
		// produce k1, k2, e1, n1.
		char currFirstChar;
		Iterator<FileElement> iter = source.iterator();
		while(iter.hasNext())
		{
			FileElement sc = iter.next();
			currFirstChar = (sc.getDisplayName()).charAt(0);
			
			if(CharacterUtil.isNumber(currFirstChar))
			{
				mNum.add(sc);
			}
			else if(CharacterUtil.isAlphabet(currFirstChar))
			{
				mEnglish.add(sc);
			}
			else if(CharacterUtil.isKorean(currFirstChar))
			{
				mKorean.add(sc);
			}
			else
			{
				metc.add(sc);
			}
		}
		
		Debug.e(false, Tag,"sortKorean -- after srcElement.size = "+source.size());
		Debug.e(false, Tag,"sortKorean -- after mKorean.size = "+mKorean.size());
		Debug.e(false, Tag,"sortKorean -- after mEnglish.size = "+mEnglish.size());
		Debug.e(false, Tag,"sortKorean -- after mNum.size = "+mNum.size());
		Debug.e(false, Tag,"sortKorean -- after metc.size = "+metc.size());
		
		iter = mKorean.iterator();
		while(iter.hasNext())
		{
			FileElement sc = iter.next();
			result.add(sc);
		}
		iter = mEnglish.iterator();
		while(iter.hasNext())
		{
			FileElement sc = iter.next();
			result.add(sc);
		}
		iter = metc.iterator();
		while(iter.hasNext())
		{
			FileElement sc = iter.next();
			result.add(sc);
		}
		iter = mNum.iterator();
		while(iter.hasNext())
		{
			FileElement sc = iter.next();
			result.add(sc);
		}
		
		// Only the temporary buckets are cleared; the elements themselves now live in result.
		mNum.clear();
		mKorean.clear();
		mEnglish.clear();
		metc.clear();
	}

	/**
	 * Flattens the audio elements of every parsed folder into a new source list in listing order,
	 * and does nothing if no listing exists. Sorted lists made earlier stay cached, since the get
	 * methods sort only when their list is null.
	 */
	public void collectAudioFileElements() 
	{
		ArrayList<FileElement> fileElements;
		if(null != mFolderListResponse)
		{
			FolderListResponse folderListResponse;
			mSourceAudioFileElement = new ArrayList<FileElement>();
			for(int i = 0; i < mFolderListResponse.size(); i++)
			{
				folderListResponse = mFolderListResponse.get(i);
				fileElements = folderListResponse.getAudioFileElements();
				for(int j = 0; j < fileElements.size(); j++)
				{
					mSourceAudioFileElement.add(fileElements.get(j));
				}
			}
			
			Debug.e(false, Tag,"collectAudioFileElements -- mSourceAudioFileElement.size = "+mSourceAudioFileElement.size());
		}
	}
	/**
	 * Compares display names with the default-locale Collator, so the order follows locale rules
	 * rather than raw char codes; all three title sorts share it.
	 */
	private static final Comparator<FileElement> titleComparator = new Comparator<FileElement>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(FileElement object1, FileElement object2) {
			return collator.compare(object1.getDisplayName(), object2.getDisplayName());
		}
	};
	/**
	 * Compares last-modified values through the Collator as text, so the ascending date order is
	 * the collated order of those values.
	 */
	private static final Comparator<FileElement> dateComparator = new Comparator<FileElement>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(FileElement object1, FileElement object2) {
			return collator.compare(object1.getLastModified(), object2.getLastModified());
		}
	};
	

	
	/**
	 * Title sort clones the source list (a shallow copy, elements shared), sorts it, splits it
	 * into the Korean list through sortKorean, then drops the copy, so each title sort starts
	 * again from the source. Date sort clones once and re-sorts that same list in place on later
	 * calls. With no source list it only logs.
	 */
	public void sortAudioFileElements(int type) 
	{
		Debug.e(false, Tag,"sortAudioFileElements -- type = "+type);
		if(null == mSourceAudioFileElement)
		{
			Debug.e(false, Tag,"sortAudioFileElements -- mSourceAudioFileElement is null");
		}
		else 
		{
			if(SORT_FIELD_TITLE == type)
			{
				if(null == mTitleAudioFileElement)
				{
					mTitleAudioFileElement = (ArrayList<FileElement>) mSourceAudioFileElement.clone();
				}
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort Start");
				Collections.sort(mTitleAudioFileElement, titleComparator);
				
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort End");
				
				if(null != mKoreanTitleAudioFileElement)
				{
					// The earlier list is emptied before it is replaced, so a list a caller got
					// from getAudioFileElements(int) becomes empty.
					mKoreanTitleAudioFileElement.clear();
				}
				mKoreanTitleAudioFileElement = new ArrayList<FileElement>();
				sortKorean(mTitleAudioFileElement, mKoreanTitleAudioFileElement);
				mTitleAudioFileElement.clear();
				mTitleAudioFileElement = null;
			}
			else if(SORT_FIELD_DATE == type)
			{
				if(null == mDateAudioFileElement)
				{
					mDateAudioFileElement = (ArrayList<FileElement>) mSourceAudioFileElement.clone();
				}
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort Start");
				Collections.sort(mDateAudioFileElement, dateComparator);
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort End");
			}
		}
	}
		
	/**
	 * Returns the cached list for the type and sorts first only when that list is null. It returns
	 * null for an unknown type or when nothing was collected, and the list it returns is the
	 * cached object itself.
	 */
	public ArrayList<FileElement> getAudioFileElements(int type) 
	{
		ArrayList<FileElement> fileElements = null;
		if(SORT_FIELD_TITLE == type)
		{
			if(null == mKoreanTitleAudioFileElement)
			{
				sortAudioFileElements(type);
			}
			fileElements = mKoreanTitleAudioFileElement;
		}
		else if(SORT_FIELD_DATE == type)
		{
			if(null == mDateAudioFileElement)
			{
				sortAudioFileElements(type);
			}
			fileElements = mDateAudioFileElement;
		}
        return fileElements;
	}
	
	/**
	 * Same flattening as collectAudioFileElements, over each listing's video elements.
	 */
	public void collectVideoFileElements() 
	{
		ArrayList<FileElement> fileElements;
		if(null != mFolderListResponse)
		{
			FolderListResponse folderListResponse;
			
			mSourceVideoFileElement = new ArrayList<FileElement>();
			for(int i = 0; i < mFolderListResponse.size(); i++)
			{
				folderListResponse = mFolderListResponse.get(i);
				fileElements = folderListResponse.getVideoFileElements();
				for(int j = 0; j < fileElements.size(); j++)
				{
					mSourceVideoFileElement.add(fileElements.get(j));
				}
			}
			
			Debug.e(false, Tag,"collectVideoFileElements -- mSourceVideoFileElement.size = "+mSourceVideoFileElement.size());
		}
	}
	

	/**
	 * Same title and date steps as sortAudioFileElements, applied to the video lists.
	 */
	public void sortVideoFileElements(int type) 
	{
		Debug.e(false, Tag,"sortVideoFileElements -- type = "+type);
		if(null == mSourceVideoFileElement)
		{
			Debug.e(false, Tag,"sortVideoFileElements -- mSourceVideoFileElement is null");
		}
		else
		{
			if(SORT_FIELD_TITLE == type)
			{
				if(null == mTitleVideoFileElement)
				{
					mTitleVideoFileElement = (ArrayList<FileElement>) mSourceVideoFileElement.clone();
				}
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort Start");
				Collections.sort(mTitleVideoFileElement, titleComparator);
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort End");
				
				if(null != mKoreanTitleVideoFileElement)
				{
					mKoreanTitleVideoFileElement.clear();
				}
				mKoreanTitleVideoFileElement = new ArrayList<FileElement>();
				sortKorean(mTitleVideoFileElement, mKoreanTitleVideoFileElement);
				mTitleVideoFileElement.clear();
				mTitleVideoFileElement = null;
			}
			else if(SORT_FIELD_DATE == type)
			{
				if(null == mDateVideoFileElement)
				{
					mDateVideoFileElement = (ArrayList<FileElement>) mSourceVideoFileElement.clone();
				}
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort Start");
				Collections.sort(mDateVideoFileElement, dateComparator);
				Debug.e(false, Tag,"sortAudioFileElements -- Do Sort End");
			}
		}
	}
	
	
	/**
	 * Lazy lookup over the video lists, with the same rules as getAudioFileElements(int).
	 */
	public ArrayList<FileElement> getVideoFileElements(int type) 
	{
		ArrayList<FileElement> fileElements = null;
		if(SORT_FIELD_TITLE == type)
		{
			if(null == mKoreanTitleVideoFileElement)
			{
				sortVideoFileElements(type);
			}
			fileElements = mKoreanTitleVideoFileElement;
		}
		else if(SORT_FIELD_DATE == type)
		{
			if(null == mDateVideoFileElement)
			{
				sortVideoFileElements(type);
			}
			fileElements = mDateVideoFileElement;
		}
        return fileElements;
	}
	
	/**
	 * Same flattening as collectAudioFileElements, over each listing's image elements.
	 */
	public void collectImageFileElements() 
	{
		ArrayList<FileElement> fileElements;
		if(null != mFolderListResponse)
		{
			FolderListResponse folderListResponse;
			
			mSourceImageFileElement = new ArrayList<FileElement>();
			for(int i = 0; i < mFolderListResponse.size(); i++)
			{
				folderListResponse = mFolderListResponse.get(i);
				fileElements = folderListResponse.getImageFileElements();
				for(int j = 0; j < fileElements.size(); j++)
				{
					mSourceImageFileElement.add(fileElements.get(j));
				}
			}
			
			Debug.e(false, Tag,"collectImageFileElements -- mSourceImageFileElement.size = "+mSourceImageFileElement.size());
		}
	}
	

	/**
	 * Same title and date steps as sortAudioFileElements, applied to the image lists.
	 */
	public void sortImageFileElements(int type) 
	{
		Debug.e(false, Tag,"sortVideoFileElements -- type = "+type);
		if(null == mSourceImageFileElement)
		{
			Debug.e(false, Tag,"sortImageFileElements -- mSourceImageFileElement is null");
		}
		else
		{
			if(SORT_FIELD_TITLE == type)
			{
				if(null == mTitleImageFileElement)
				{
					mTitleImageFileElement = (ArrayList<FileElement>) mSourceImageFileElement.clone();
				}
				Debug.e(false, Tag,"sortImageFileElements -- Do Sort Start");
				Collections.sort(mTitleImageFileElement, titleComparator);
				Debug.e(false, Tag,"sortImageFileElements -- Do Sort End");
				if(null != mKoreanTitleImageFileElement)
				{
					mKoreanTitleImageFileElement.clear();
				}
				mKoreanTitleImageFileElement = new ArrayList<FileElement>();
				sortKorean(mTitleImageFileElement, mKoreanTitleImageFileElement);
				mTitleImageFileElement.clear();
				mTitleImageFileElement = null;
			}
			else if(SORT_FIELD_DATE == type)
			{
				if(null == mDateImageFileElement)
				{
					mDateImageFileElement = (ArrayList<FileElement>) mSourceImageFileElement.clone();
				}
				Debug.e(false, Tag,"sortImageFileElements -- Do Sort Start");
				Collections.sort(mDateImageFileElement, dateComparator);
				Debug.e(false, Tag,"sortImageFileElements -- Do Sort End");
			}
		}
	}
	
	/**
	 * Lazy lookup over the image lists, with the same rules as getAudioFileElements(int).
	 */
	public ArrayList<FileElement> getImageFileElements(int type) 
	{
		ArrayList<FileElement> fileElements = null;
		if(SORT_FIELD_TITLE == type)
		{
			if(null == mKoreanTitleImageFileElement)
			{
				sortImageFileElements(type);
			}
			fileElements = mKoreanTitleImageFileElement;
		}
		else if(SORT_FIELD_DATE == type)
		{
			if(null == mDateImageFileElement)
			{
				sortImageFileElements(type);
			}
			fileElements = mDateImageFileElement;
		}
		
        return fileElements;
	}
	
	/**
	 * Filters the unsorted source list by FileElement.contains(query), keeping source order; the
	 * sorted lists are not consulted. It gives null if audio was never collected and an empty list
	 * when nothing matches.
	 */
	public ArrayList<FileElement> getAudioFileElements(String query)
	{
		ArrayList<FileElement> fileElements = null;
		if(null != mSourceAudioFileElement)
		{
			fileElements = new ArrayList<FileElement>();
			for(int i = 0; i < mSourceAudioFileElement.size(); i += 1)
			{
				if(mSourceAudioFileElement.get(i).contains(query))
				{
					fileElements.add(mSourceAudioFileElement.get(i));
				}
			}
			Debug.e(false, Tag,"getAudioFileElements -- fileElements.size = "+fileElements.size());
		}
		return fileElements;
	}
	
	/**
	 * Same filter as getAudioFileElements(String), over the video source list.
	 */
	public ArrayList<FileElement> getVideoFileElements(String query)
	{
		ArrayList<FileElement> fileElements = null;
		if(null != mSourceVideoFileElement)
		{
			fileElements = new ArrayList<FileElement>();
			for(int i = 0; i < mSourceVideoFileElement.size(); i += 1)
			{
				if(mSourceVideoFileElement.get(i).contains(query))
				{
					fileElements.add(mSourceVideoFileElement.get(i));
				}
			}
			Debug.e(false, Tag,"getVideoFileElements -- fileElements.size = "+fileElements.size());
		}
		return fileElements;
	}
	
	/**
	 * Same filter as getAudioFileElements(String), over the image source list.
	 */
	public ArrayList<FileElement> getImageFileElements(String query)
	{
		ArrayList<FileElement> fileElements = null;
		if(null != mSourceImageFileElement)
		{
			fileElements = new ArrayList<FileElement>();
			for(int i = 0; i < mSourceImageFileElement.size(); i += 1)
			{
				if(mSourceImageFileElement.get(i).contains(query))
				{
					fileElements.add(mSourceImageFileElement.get(i));
				}
			}
			Debug.e(false, Tag,"getImageFileElements -- fileElements.size = "+fileElements.size());
		}
		return fileElements;
	}
	
	/**
	 * Returns source from the first "sc:" to its end with the marker included, or null when source
	 * is null or lacks the marker; "folder/sc:42/x" gives "sc:42/x".
	 */
	private String getSubStringSC(String source)
	{
		String sc = null;
		if(null != source)
		{
			int index = source.indexOf("sc:");
			if(-1 != index)
			{
				sc = source.substring(index);
				Debug.e(false, Tag,"getSubStringSC -- output = "+sc);
			}
		}
		return sc;
	}

	
}
