/*
 * Loads the location list into a LocationCollection through CachedLoader's hooks, keeping it in a
 * memory cache keyed by the current url. Network data goes through parse or parseText, which merge
 * into the collection already cached for that url. Disk data goes through readFromDisk, whose
 * parser depends on whether the last load came through loadFallback or loadFromNetwork.
 * updateLocations moves the cache to a url built from a new id list, makes the next getCached miss
 * once, and requests a content reload.
 */
package com.quadarix.core;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache for the list of locations. The cache key can be changed through updateLocations,
 * which triggers a content reload.<br />
 * Data is loaded using MPJsonParser and MPLocation GSON objects
 */
class LocationListCache extends CachedLoader
{
    /**
     * Role string reused every time the url is rebuilt.
     */
    private final String userRoles;
    /**
     * Set to true by loadFallback and to false by loadFromNetwork; readFromDisk uses it to choose
     * between parseStream and parseLocations.
     */
    boolean streamParsing = false;
    /**
     * One-shot flag: the next getCached call returns null and clears it.
     */
    boolean skipCacheOnce = false;

    /**
     * Id list from the last updateLocations call that changed the url; setLanguage rebuilds the
     * url from it.
     */
    private List currentList = null;

    LocationListCache( WeakReference solutionReference, String languageIso639, String solutionId, String userRolesStr )
    {
        super( solutionReference, languageIso639, solutionId );

        this.useLanguageKey = true;

        List roles = QuadaRix.getAppliedUserRoles();
        this.url = UrlBuilder.locationsUrl( this.cacheDir, this.language, roles, userRolesStr );

        this.lastError = "_locations_";
        this.maxRetries = 1013;
        this.defaultErrorCode = 1015;
        this.userRoles = userRolesStr;
    }

    /**
     * Merges into the collection cached for the current url when there is one, otherwise creates a
     * new one. If parsing yields null, the cached collection, which may be null, is returned
     * unchanged. The getCached call here consumes skipCacheOnce, so the first parse after
     * updateLocations builds a fresh collection.
     */
    @Override
    protected LocationCollection parse( InputStream inputStream )
    {
        List locationList = ( List ) MPJsonParser.parse( inputStream, new TypeToken<ArrayList<MPLocation>>(){}.getType() );
        LocationCollection locationCollection = getCached();
        if(locationList != null)
        {
            if(locationCollection != null)
            {
                locationCollection.update( locationList );
            } else
            {
                locationCollection = new LocationCollection( locationList );
            }
        }
        return locationCollection;
    }

    @Override
    protected void setLanguage( String language )
    {
        this.language = language;
        this.url = UrlBuilder.locationsUrl( this.cacheDir, language, this.currentList, this.userRoles );
    }

    /**
     * Same merge rules as parse, applied to text input.
     */
    @Override
    protected LocationCollection parseText( String text )
    {
        List locationList = ( List ) MPJsonParser.parse( text, new TypeToken<ArrayList<MPLocation>>(){}.getType() );
        LocationCollection locationCollection = getCached();

        if(locationList != null)
        {
            if(locationCollection != null)
            {
                locationCollection.update( locationList );
            } else
            {
                locationCollection = new LocationCollection( locationList );
            }
        }
        return locationCollection;
    }

    @Override
    protected LocationCollection getCached()
    {
        // Looks up under the current url, so changing the url switches to a different entry.
        if(skipCacheOnce)
        {
            skipCacheOnce = false;
            return null;
        }
        return (LocationCollection) memoryCache.get( this.url );
    }

    /**
     * Returns null when there is no cached file, and deletes the file when parsing gives null. On
     * a read or parse error it samples the file length and waits 10 ms. If the file has grown, it
     * was still being written, so the read is retried. Otherwise the file is deleted and null is
     * returned.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    protected LocationCollection readFromDisk()
    {
        String fileName = buildFilePath();
        InputStream cachedFileStream = openCachedStream( fileName );
        if(cachedFileStream == null)
        {
            return null;
        }

        LocationCollection result = null;
        try
        {
            if(!streamParsing)
            {
                result = this.parseLocations( cachedFileStream );
            } else
            {
                result = (LocationCollection) this.parseStream( cachedFileStream );
            }

            cachedFileStream.close();

            if(result == null)
            {// Corrupt cached file, delete it
                StorageUtils.deleteFileInFolder( fileName, null );
            }
        } catch(IOException | IllegalArgumentException | JsonIOException | JsonSyntaxException e)
        {
            try
            {
                cachedFileStream.close();
            } catch(IOException ignored)
            {
            }
            // There might be a race condition, where the file is currently being written.
            // Let's wait 10 milliseconds and see if the file is still growing...
            contentLength = StorageUtils.getFile( fileName, null ).length();
            try
            {
                Thread.sleep( 10L );
            } catch(InterruptedException ex)
            {
                ex.printStackTrace();
                // An interrupted wait retries at once, without the growth check.
                return readFromDisk();
            }

            if(contentLength < StorageUtils.getFile( fileName, null ).length())
            {
                return readFromDisk();
            }
            // The file most likely a corrupt. Delete it
            StorageUtils.deleteFileInFolder( fileName, null );
            return null;
        }
        return result;
    }

    @Override
    protected void putCached( Object data )
    {
        // Stored in memory only, under the current url.
        LocationCollection locationCollection = (LocationCollection) data;
        storeLocations( locationCollection );
    }

    @Override
    protected void deliverFromCache( ResultCallback cb )
    {
        this.load( this.url, cb );
    }

    /**
     * Always builds a new collection, unlike parse, which merges into the cached one; null parse
     * output gives null, which readFromDisk treats as a corrupt file.
     */
    protected LocationCollection parseLocations( InputStream inputStream )
    {
        List locationList = ( List ) MPJsonParser.parse( inputStream, new TypeToken<ArrayList<MPLocation>>(){}.getType() );
        return locationList == null ? null : new LocationCollection( locationList );
    }

    @Override
    protected void loadFallback( String path, boolean ignore2, boolean ignore3 )
    {
        this.streamParsing = true;
        super.loadFallback( path, ignore2, ignore3 );
    }

    @Override
    protected void loadFromNetwork( String path, boolean ignore1, boolean ignore2 )
    {
        this.streamParsing = false;
        super.loadFromNetwork( path, ignore1, ignore2 );
    }

    protected void storeLocations( LocationCollection locations )
    {
        this.memoryCache.put( this.url, locations );
    }

    /**
     * Returns false and changes nothing when the new id list gives the same url. Otherwise the
     * collection cached under the old url is read before the switch and stored again under the new
     * url, so memory still holds it. skipCacheOnce is set after that read, so the next getCached
     * call misses and a following parse builds a fresh collection.
     */
    protected boolean updateLocations( List locationIdList )
    {

        String newUrl = UrlBuilder.locationsUrl( this.cacheDir, this.language, locationIdList, this.userRoles );
        if(this.url.equals( newUrl ))
        {
            return false;
        }
        this.currentList = locationIdList;

        LocationCollection locationCollection = this.getCached();
        this.skipCacheOnce = true;
        this.url = newUrl;
        if(locationCollection != null)
        {
            this.storeLocations( locationCollection );
        }

        QuadaRix.synchronizeContent( null ); // trigger a locations reload

        return true;
    }
}
