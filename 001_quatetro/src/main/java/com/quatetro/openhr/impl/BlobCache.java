/*
 * BlobCache supplies BLOBs whose content lives in temporary files and is fetched from an
 * IBlobProvider on behalf of the cache's process, conversation and role. The two newManagedBlob
 * factories create ManagedBlob instances. One is built from a description alone and loads its
 * content on first read. The other is built from a description and a file, and starts with its own
 * copy of that file. Both single and bulk fetches go through the same provider, passing the same
 * process, conversation and role.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.wutil.WFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * BLOB cache whose contents are fetched from an {@link IBlobProvider}.
 */
public class BlobCache
extends
	AbstractBlobCache
{

	/**
	 * Set once in the constructor and never null. Every content fetch, single or bulk, goes
	 * through it.
	 */
	private IBlobProvider	provider;

	/**
	 * BLOB whose content is kept in a temporary file and loaded lazily.
	 */
	@SuppressWarnings("synthetic-access")
	private class ManagedBlob
	extends
		AbstractBlob
	{

		// The BLOB's description ...
		private BlobDescription	description;

		// The backing external storage, actually a temp file
		// of the operating system.
		private File			content;

		/**
		 * The content field stays null here, so the first getContent call asks the provider for
		 * the file. The description is copied, so setTheme or setFilename on this BLOB does not
		 * change the caller's object.
		 */
		public ManagedBlob( final IHRBlob.Description description ) {
			Validate.isTrue( description != null, "The given BLOB description is null" );
			this.description = new BlobDescription( description );
		}

		public ManagedBlob( final IHRBlob.Description description, final File file )
		throws
			IOException
		{
			Validate.isTrue( description != null, "The given BLOB description is null" );
			Validate.isTrue( file != null, "The given file is null" );
			Validate.isTrue( file.exists(), "The given file <" + file.getAbsolutePath() + "> doesn't exist" );
			Validate.isTrue( file.isFile(), "The given file <" + file.getAbsolutePath() + "> doesn't denote a file" );
			this.description = new BlobDescription( description );
			// The copy goes into a new temp file in the conversation user's BLOB directory. The
			// BLOB therefore owns its own file, independent of the one it was given.
			this.content = WFile.createTempFile( "managed-blob-", ".dat", getConversation().getUser().getBlobDirectory() );
			WFile.copyFileToFile( file, this.content );
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#exists()
		 */
		@Override
		public boolean exists() {
			// This depends only on whether the key is final, not on whether any content has been
			// loaded or set.
			return description.getKey().isFinal();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getContent()
		 */
		@Override
		public synchronized InputStream getContent()
		throws
			IOException
		{
			// The method is synchronized so that concurrent readers do not both fetch from the
			// provider. If the provider returns null, content stays null and the next call asks
			// again.
			if ( content == null ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "Lazily loading BLOB <" + description.getKey().serialize() + "> ..." );
				}
				content = BlobCache.this.getContent( description );
			}
			// Each call opens a new stream that the caller must close. An empty stream stands in
			// when no file could be obtained.
			return content == null ? new ByteArrayInputStream( new byte[] {} ) : new FileInputStream( content );
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getFilename()
		 */
		@Override
		public String getFilename() {
			return description.getFilename();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getKey()
		 */
		@Override
		@SuppressWarnings("synthetic-access")
		public IHRBlob.Key getKey() {
			return description.getKey();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getLastUpdateTimestamp()
		 */
		@Override
		public Timestamp getLastUpdateTimestamp() {
			return description.getLastUpdateTimestamp();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getStorage()
		 */
		@Override
		public IHRBlob.Storage getStorage() {
			return description.getStorage();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getTheme()
		 */
		@Override
		public String getTheme() {
			return description.getTheme();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getURL()
		 */
		@Override
		public String getURL() {
			return description.getURL();
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#isContentAvailable()
		 */
		@Override
		public boolean isContentAvailable() {
			// This does not trigger a load, so it is false until getContent or setContent has
			// produced a file.
			return content != null;
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#setContent(java.io.InputStream)
		 */
		@Override
		public void setContent( final InputStream stream ) throws IOException {

			// Delete the current backing storage ...
			if ( content != null ) {
				// The previous backing file is removed and the field cleared, so the block below
				// always creates a fresh temp file.
				content.delete();
				content = null;
			}

			// Creating new one ...
			if ( this.content == null ) {
				this.content = WFile.createTempFile( "managed-blob-",
					".dat",
					getConversation().getUser().getBlobDirectory() );
				// The file is removed when the JVM exits if nothing deletes it earlier.
				this.content.deleteOnExit();
			}

			// Now copying the given stream into the new one ...
			FileOutputStream fileOutputStream = null;
			BufferedOutputStream bufferedOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream( content );
				bufferedOutputStream = new BufferedOutputStream( fileOutputStream );
				// This reads the given stream to its end but does not close it; the caller keeps
				// ownership.
				IOUtils.copy( stream, bufferedOutputStream );
				// The explicit close lets a flush failure surface as an IOException. The quiet
				// closes in finally only cover failure paths, and closing twice is harmless.
				bufferedOutputStream.close();
			} finally {
				if ( bufferedOutputStream != null ) {
					IOUtils.closeQuietly( bufferedOutputStream );
				}
				if ( fileOutputStream != null ) {
					IOUtils.closeQuietly( fileOutputStream );
				}
			}

		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#setTheme(java.lang.String)
		 */
		@Override
		public void setTheme( final String theme ) {
			description.setTheme( theme );
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#getDescription()
		 */
		@Override
		public IHRBlob.Description getDescription() {
			return description;
		}

		/**
		 * @see com.quatetro.openhr.blob.IHRBlob#setFilename(java.lang.String)
		 */
		@Override
		public void setFilename( final String fileName ) {
			description.setFilename( fileName );
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals( final Object obj ) {
			if ( obj == null ) {
				return false;
			}
			if ( obj == this ) {
				return true;
			}
			if ( obj instanceof ManagedBlob ) {
				final ManagedBlob managedBlob = (ManagedBlob) obj;
				// Equality rests on the description alone, so two BLOBs with equal descriptions
				// are equal even if only one has its content loaded.
				return description.equals( managedBlob.description );
			}
			return false;
		}

		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// The hash is derived from the description only, matching equals.
			int hash = 11;
			if ( description != null ) {
				hash = hash * 29 + description.hashCode();
			}
			return hash;
		}

	}

	/**
	 * The process, conversation and role passed up here are the ones forwarded on every provider
	 * call.
	 */
	public BlobCache( final String process, final IBlobProvider provider, final IHRConversation conversation,
			final IHRRole role ) {
		super( process, conversation, role );

		// Check preconditions
		Validate.isTrue( provider != null, "The given BLOB provider is null" );

		this.provider = provider;
	}

	/**
	 * @see com.quatetro.openhr.impl.AbstractBlobCache#getBlobContents(java.util.Collection)
	 */
	@Override
	protected Map<IHRBlob.Key, java.io.File> getBlobContents( final Collection<IHRBlob.Description> description )
	throws
		IOException
	{
		// Bulk fetch: the provider returns a map from each key to its content file for the given
		// descriptions.
		return provider.getBlobs( getProcess(), description, getConversation(), getRole() );
	}

	/**
	 * Fetches the content of the described BLOB from the provider.
	 */
	private File getContent( final IHRBlob.Description description )
	throws
		IOException
	{
		// Single fetch used by the lazy load in ManagedBlob.getContent.
		return provider.getBlob( getProcess(), description, getConversation(), getRole() );
	}

	/**
	 * @see com.quatetro.openhr.impl.AbstractBlobCache#getLogger()
	 */
	@Override
	protected Log getLogger() {
		return OPHRCLogger.blob;
	}

	/**
	 * @see com.quatetro.openhr.impl.AbstractBlobCache#newManagedBlob(com.quatetro.openhr.blob.IHRBlob.Description)
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected com.quatetro.openhr.blob.IHRBlob newManagedBlob( final IHRBlob.Description description ) {
		// Returns a BLOB with no content yet, loaded on first read.
		return new ManagedBlob( description );
	}

	/**
	 * @see com.quatetro.openhr.impl.AbstractBlobCache#newManagedBlob(com.quatetro.openhr.blob.IHRBlob.Description, java.io.File)
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected com.quatetro.openhr.blob.IHRBlob newManagedBlob( final IHRBlob.Description description, final File file )
	throws
		IOException
	{
		// Returns a BLOB backed by a copy of the given file. The IOException is thrown if creating
		// the temp file or copying fails.
		return new ManagedBlob( description, file );
	}

}
