/*
 * Plain holder for one offline content entry: whether it is data or map content, its category id
 * and name, a size, and a cell status that starts as CellStatusNotAvailable.
 */
package com.elrevik.core.data;

public class OfflineContentObject {
	
	public OfflineContentType type;	
	
	public enum OfflineContentType
	{
		OfflineContentTypeData,
		OfflineContentTypeMap,
	}
	
	public enum OfflineContentCellStatus
	{
		CellStatusDownload,
		CellStatusUpdate,
		CellStatusDeleteAndUpdate,
		CellStatusDelete,
		CellStatusNotAvailable,
		CellStatusNoUpdate,
	}
	
	public OfflineContentCellStatus status = OfflineContentCellStatus.CellStatusNotAvailable;
	
	public String catId;
	public String catName;
	public int FileSize = 0; 

}
