package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <p>The default and concrete implementation of the {@link IHRBlob.Description}.</p>
 */
public class BlobDescription
implements
	IHRBlob.Description
{

	private static final long			serialVersionUID	= 7993512032608996266L;

	// Mandatory object's definition members
	private IHRBlob.Key					key;
	private IHRBlob.Storage				storage				= IHRBlob.Storage.DATABASE;

	// Optional object's attributes ...
	private String						theme;

	// Some stuff to preserve the state of this object ...
	private Timestamp					lastUpdateTimestamp	= TDateUtilities.getHRDLowValueAsTimestamp();
	private String						filenameOrURL;

	protected BlobDescription() {
		super();
	}

	/**
	 * <P>The constructor takes mandatory parameters for object's construction.
	 * No optional information is taken as input ...</p>
	 *
	 * @param key mandatory object's key, must not be <code>NULL</code>,
	 */
	public BlobDescription( final IHRBlob.Key key ) {
		super();
		Validate.isTrue( key != null, "The given BLOB key is null" );
		this.key = key;
	}

	/**
	 * <P>Builds a copy of the given description with the given last update timestamp.</p>
	 *
	 * @param description The description to copy, must not be <code>null</code>.
	 * @param lastUpdateTimestamp The timestamp of the last update of the cached data, must not be <code>null</code>.
	 *
	 * @throws IllegalArgumentException if at least one of the constraints above are not fulfilled.
	 */
	public BlobDescription( final IHRBlob.Description description,
			final Timestamp lastUpdateTimestamp ) {
		super();

		// Check preconditions ...
		Validate.isTrue( description != null, "The given BLOB description is null" );
		Validate.isTrue( description.getKey() != null, "The given BLOB description's key is null" );
		Validate.isTrue( lastUpdateTimestamp != null, "The given last update timestamp is null" );

		// Ok, now initialize the object's internal state ...
		this.filenameOrURL = description.getFilename() != null ? description.getFilename() : description.getURL();
		this.key = description.getKey();
		this.storage = description.getStorage();
		this.theme = description.getTheme();
		// The timestamp reference is stored as given, unlike setLastUpdateTimestamp which copies
		// it.
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}

	/**
	 * <p>Useful constructor to build a copy of the given description.</p>
	 *
	 * @param description To clone, must not be <code>null</code>.
	 */
	public BlobDescription( final IHRBlob.Description description ) {
		super();

		// Check preconditions ...
		Validate.isTrue( description != null, "The given BLOB description is null" );
		Validate.isTrue( description.getKey() != null, "The given BLOB description's key is null" );

		// Ok, now initialize the object's internal state ...
		this.filenameOrURL = description.getFilename() != null ? description.getFilename() : description.getURL();
		this.key = description.getKey();
		this.lastUpdateTimestamp = description.getLastUpdateTimestamp();
		this.storage = description.getStorage();
		this.theme = description.getTheme();
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getLastUpdateTimestamp()
	 */
	public Timestamp getLastUpdateTimestamp() {
		// A copy is returned so callers cannot change this description's timestamp through the
		// returned object.
		return new Timestamp( this.lastUpdateTimestamp.getTime() );
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getFilename()
	 */
	public String getFilename() {
		// With any storage other than DATABASE, including null, the stored value is hidden from
		// this getter even if it was set.
		if ( IHRBlob.Storage.DATABASE.equals( storage ) ) {
			return filenameOrURL;
		}
		return null;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getKey()
	 */
	public IHRBlob.Key getKey() {
		return key;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getStorage()
	 */
	public IHRBlob.Storage getStorage() {
		return storage;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getTheme()
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#setTheme(java.lang.String)
	 */
	public void setTheme( final String theme ) {
		this.theme = theme;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#setFilename(java.lang.String)
	 */
	public void setFilename( final String fileName ) {
		// Storage must be set before the name; setStorage never validates, so a null storage makes
		// both setters fail.
		if ( storage == null ) {
			throw new IllegalStateException( "There is no storage property defined therefore calling the setFilename(String) method is forbidden" );
		}
		if ( IHRBlob.Storage.DATABASE.equals( storage ) ) {
			filenameOrURL = fileName;
		} else {
			throw new RuntimeException( "According to the storage property, this BLOB isn't stored in the HR Access database. Therefore calling the setFilename(String) method is forbidden" );
		}
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#setURL(java.lang.String)
	 */
	public void setURL( final String url ) {
		if ( storage == null ) {
			throw new IllegalStateException( "There is no storage property defined therefore calling the setURL(String) method is forbidden" );
		}
		if ( IHRBlob.Storage.ARCHIVE_VOLUME.equals( storage ) ) {
			filenameOrURL = url;
		} else {
			throw new RuntimeException( "According to the storage property, this BLOB isn't stored in an archive volume. Therefore calling the setURL(String) method is forbidden" );
		}
	}

	/**
	 * @param lastUpdateTimestamp The last update timestamp, copied.
	 */
	public void setLastUpdateTimestamp( final Timestamp lastUpdateTimestamp ) {
		// A null argument throws NullPointerException here.
		this.lastUpdateTimestamp = new Timestamp( lastUpdateTimestamp.getTime() );
	}

	public void setStorage( final IHRBlob.Storage storage ) {
		// Changing storage does not clear the shared name/URL field, so a file name set earlier
		// will then be reported as a URL, or the reverse.
		this.storage = storage;
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#getURL()
	 */
	public String getURL() {
		if ( IHRBlob.Storage.ARCHIVE_VOLUME.equals( storage ) ) {
			return filenameOrURL;
		}
		return null;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( final Object obj ) {

		// Nullity check ...
		if ( obj == null ) {
			return false;
		}

		// Identity check
		if ( obj == this ) {
			return true;
		}

		// Instance check
		if ( obj instanceof IHRBlob.Description ) {

			// Cast provided ...
			final IHRBlob.Description anotherDescription = (IHRBlob.Description) obj;

			// Equality is comparing ALL of the mandatory members NON-null
			// and ALL of the mandatory members NULL. In addition, logical
			// equality (for instance for file names) is also considered.
			return ( key == null ? anotherDescription.getKey() == null : key.equals( anotherDescription.getKey() ) )
				&& (lastUpdateTimestamp == null ? anotherDescription.getLastUpdateTimestamp() == null
						: lastUpdateTimestamp.equals( anotherDescription.getLastUpdateTimestamp() ) )
				&& (storage == null ? anotherDescription.getStorage() == null : storage.equals( anotherDescription.getStorage() ) )
				&& StringUtils.equals( getFilename(), anotherDescription.getFilename() )
				&& StringUtils.equals( getURL(), anotherDescription.getURL() )
				&& StringUtils.equals( theme, anotherDescription.getTheme() );

		}

		return false;
	}

	/**
	 * <P>Provides detailed information about the internal state of this
	 * object, for logging ...</p>
	 */
	@Override
	public String toString() {
		return new StringBuffer( 1024 )
			.append( "Description[key=" ).append( key )
			.append( ",storage=" ).append( storage )
			.append( ",filenameOrURL=" ).append( filenameOrURL )
			.append( ",lastUpdateTimestamp=" ).append( TFormatter.getIsoTimestampFormat().format( this.lastUpdateTimestamp ) )
			.append( "]" ).toString();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The raw name/URL field is hashed even when the getters hide it, so equal descriptions
		// may hash differently if that hidden value differs.
		int hash = 11;
		if ( filenameOrURL != null ) {
			hash = hash * 23 + filenameOrURL.hashCode();
		}
		if ( theme != null ) {
			hash = hash * 23 + theme.hashCode();
		}
		if ( key != null ) {
			hash = hash * 23 + key.hashCode();
		}
		if ( lastUpdateTimestamp != null ) {
			hash = hash * 23 + lastUpdateTimestamp.hashCode();
		}
		if ( storage != null ) {
			hash = hash * 23 + storage.hashCode();
		}
		return hash;
	}

	/**
	 * Compares descriptions by their keys.
	 */
	public int compareTo( final IHRBlob.Description description ) {
		// Ordering uses only the key and is therefore coarser than equals; a null key here throws
		// NullPointerException.
		return key.compareTo( description.getKey() );
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#updateNulign(int)
	 */
	public void updateNulign( final int newNulign ) {
		// The key is replaced, not modified, so only the line number changes and every other key
		// component is carried over.
		key = new IHRBlob.Key( key.getNudoss(), key.getDataStructure(), key.getDataSection(), key.getItem(), newNulign );
	}

	/**
	 * @see com.quatetro.openhr.blob.IHRBlob.Description#setKey(com.quatetro.openhr.blob.IHRBlob.Key)
	 */
	public void setKey( final IHRBlob.Key key ) {
		Validate.isTrue( key != null, "The given BLOB key is null" );
		this.key = key;
	}

}
