/*
 * Keeps one static list of tile indices already seen and uses it to pass on only unseen tiles.
 * filterNewTiles and collectNewTiles match by coordinates with a linear scan, record each new
 * index in the list, and return fresh TileIndex objects. The list persists until clearTiles, so
 * every caller shares it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TileRegistry {

	public static List tiles = new ArrayList();
	
	public static void addTiles(List queue) {

		tiles.addAll(queue);
		
	}

	public static void clearTiles(){
		tiles.clear();
	}

	/**
	 * 队列中落在指定级别瓦片网格(TileMath.levelLayout)之内的瓦片
	 */
	public static List tilesForLevel(List queue, int level) {
		// At level 2 the layout is 3×2, so (2,1) is kept while (3,0) and (0,2) are dropped.
		int[] layout = TileMath.levelLayout(level);
		List levelTiles = new ArrayList();
		for (int i = 0; i < queue.size(); i++) {
			TileIndex tile = (TileIndex) queue.get(i);
			if (tile.tileX < layout[0] && tile.tileY < layout[1]) {
				levelTiles.add(tile);
			}
		}
		return levelTiles;
	}
	
	/**
	 * Each new index is added to the registry before the next queued one is checked, so a repeat
	 * inside the queue is also returned only once. The cost is queue size × registry size.
	 */
	public static List filterNewTiles(List queue) {

		List newQueue = new ArrayList();
		
		int newTileX = 0;
		int newTileY = 0;
		boolean tileFound = false;
		int existingTileX = 0;
		int existingTileY = 0;
		
		for(int i =0;i < queue.size();i++){
			
			newTileX = ((TileIndex)queue.get(i)).tileX;
			newTileY = ((TileIndex)queue.get(i)).tileY;
			
			tileFound = false;
			
			for(int j=0;j< tiles.size();j++){
				
				existingTileX = ((TileIndex)TileRegistry.tiles.get(j)).tileX;
				existingTileY = ((TileIndex)TileRegistry.tiles.get(j)).tileY;
				
				if(newTileX == existingTileX && newTileY == existingTileY){					
					tileFound = true;
					break;
				}
				
			}
			
			if(!tileFound){
				TileRegistry.tiles.add(new TileIndex(newTileX,newTileY));
				newQueue.add(new TileIndex(newTileX,newTileY));
			}
			
		}

		return newQueue;
		
	}


	public static List collectNewTiles(List queue,
			List textureHandles) {
		
		List newQueue = new ArrayList();
		
		int newTileX = 0;
		int newTileY = 0;
		boolean tileFound = false;
		int existingTileX = 0;
		int existingTileY = 0;
		
		for(int i =0;i < queue.size();i++){
			
			newTileX = ((TileIndex)queue.get(i)).tileX;
			newTileY = ((TileIndex)queue.get(i)).tileY;
			
			tileFound = false;
			
			for(int j=0;j< tiles.size();j++){
				
				existingTileX = ((TileIndex)TileRegistry.tiles.get(j)).tileX;
				existingTileY = ((TileIndex)TileRegistry.tiles.get(j)).tileY;
				
				if(newTileX == existingTileX && newTileY == existingTileY){					
					tileFound = true;
					break;
				}
				
			}
			
			if(!tileFound){
				TileRegistry.tiles.add(new TileIndex(newTileX,newTileY));
				newQueue.add(new TileIndex(newTileX,newTileY));
			}
			
		}
		
		//enable existing textures that are not in the queue
		
		int tileX = 0;
		int tileY = 0;

		// Checks against the whole queue, not just the new tiles: a texture whose offset matches
		// any queued index is left as it is, and every other texture gets setEnabled(true).
		for(int k=0;k< textureHandles.size();k++){
			
			tileX = ((TextureHandle)textureHandles.get(k)).getOffsetX();
			tileY = ((TextureHandle)textureHandles.get(k)).getOffsetY();
			boolean alreadyPresent = false; // if false == enable
			for(int l =0;l < queue.size();l++){
				
				existingTileX = ((TileIndex)queue.get(l)).tileX;
				existingTileY = ((TileIndex)queue.get(l)).tileY;
				
				if(existingTileX == tileX && existingTileY == tileY){
					alreadyPresent = true;
					break;
				}
				
			}
			
			if (!alreadyPresent){
				((TextureHandle)textureHandles.get(k)).setEnabled(true);
			}
			
		}
		
		return newQueue;
	}
}
