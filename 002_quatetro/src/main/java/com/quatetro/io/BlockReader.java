package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader that pulls its data block by block through doReceive, which must fill block and nbChars;
 * mark and reset can reach back at most one block.
 */
public abstract class BlockReader extends Reader
{
	protected char[] block = null;
	protected int nbChars = 0;
	private int offset = 0;
	private boolean lastBlock = false;
	
	private int markOffset = -1;
	private int markLimit = -1;
	
	// Les blocks lus sont stockes uniquement si demande avec setStoreBlocks()
	// permet de recuperer a posteriori ces blocks, utile lors des appels a FLUSH
	private boolean m_bStoreBlocks = false;
	
	private List< String > m_lstBlocks =
		new LinkedList< String >();
	
	// Sauvegarde du block precedent pour prendre en compte le mark
	private char[] previousBlock = null;
	// Nombre de caracteres valides dans le block precedent
	private int previousNbChars = 0;
	// Indique que le mark a ete pose dans le block precedent
	private boolean markInPreviousBlock = false;

	@Override
	public int read() throws IOException
	{
		if(offset >= nbChars)
		{
			if (lastBlock)
			{
				return -1;
			}
			// receive refills block and resets offset to 0; it throws rather than return an empty
			// block, so the read below always has a char.
			lastBlock = receive();
		}
		int c = block[offset] & 0xffff;
		offset++;
		return c;
	}

	@Override
	public int read(final char[] b, final int off, final int len) throws IOException
	{
		if (offset >= nbChars)
		{
			if (lastBlock)
			{
				return -1;
			}
			lastBlock = receive();
		}
		// Copies at most what remains in the current block, e.g. len 10 with 4 left copies 4 then
		// recurses for 6.
		int count = (len < nbChars - offset ? len : nbChars - offset);
		// A null destination only advances the position, discarding the chars.
		if (b != null)
		{
			System.arraycopy(block, offset, b, off, count);
		}
		offset += count;
		// Recursion continues into the next block until len is satisfied or the last block has
		// been consumed.
		if (count < len && ! lastBlock)
		{
			lastBlock = receive();
			return count + read(b, off + count, len - count);
		}
		return count;
	}

	@Override
	public long skip(final long n) throws IOException
	{
		long i = 0;
		while(i < n)
		{
			if(offset >= nbChars)
			{
				if (lastBlock)
				{
					return i;
				}
				lastBlock = receive();
			}
			long count = ((n - i) < (nbChars - offset) ? (n - i) : (nbChars - offset));
			offset += count;
			i += count;
		}
		return i;
	}

	public int available() throws IOException
	{
		// Counts only chars left in the current block, not those still to be received.
		return nbChars - offset;
	}

	@Override
	public void close() throws IOException
	{
		block = null;
		nbChars = 0;
		offset = 0;
		lastBlock = false;
		markOffset = -1;
		markLimit = -1;
		// Reinitialisation de la liste des blocks stockes
		m_lstBlocks = new LinkedList< String >();
	}

	@Override
	synchronized public void mark(final int readlimit)
	{
		markOffset = offset;
		markLimit = readlimit;
		markInPreviousBlock = false;
	}

	@Override
	synchronized public void reset() throws IOException
	{
		if (markOffset != -1)
		{
			// Il reste dans le block
			if ( ! markInPreviousBlock )
			{
				// La limite a ete depassee
				if(offset > (markOffset + markLimit))
				{
					throw new IOException("Reset failed, limit has been exceeded");
				}
				offset = markOffset;
			}
			// Il est dans le block precedent
			else
			{
				// Il est necessaire de consolider les 2 blocks
				char[] newBlock = new char[nbChars + previousNbChars];
				System.arraycopy(previousBlock, 0, newBlock, 0, previousNbChars);
				System.arraycopy(block, 0, newBlock, previousNbChars, nbChars);
				block =  newBlock;
				nbChars = block.length;
				offset = markOffset;
				markInPreviousBlock = false;
			}
		}
		else
		{
			throw new IOException("Reset failed, no valid mark");
		}
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}

	public boolean receive() throws IOException
	{
		// A mark sitting exactly at the end of the old block moves to the start of the new one.
		if (markOffset == offset)
		{
			markOffset = 0;
		}
		// Le block precedent est conserve pour pouvoir realiser un reset
		// lorsque le mark se trouve dans le block precedent
		else if ( ! markInPreviousBlock )
		{
			// Le mark est positionne dans la reserve
			markInPreviousBlock = true;
		}
		// La marque se trouve deja dans la reserve, il n'est pas possible
		// d'aller plus loin, le mark est invalide.
		else
		{
			// A mark already in the previous block is dropped on a second receive, since only one
			// earlier block is kept.
			markOffset = -1;
			markLimit = -1;
		}
		previousNbChars = nbChars;
		nbChars = 0;
		offset = 0;
		
		// Sauvegarde du block courant dans la reserve si necessaire
		if ( block == null )
		{
			previousBlock = null;
		}
		else
		{
			if ( ( previousBlock == null ) ||
				 ( previousBlock.length < block.length ) )
			{
				// previousBlock is only grown, never shrunk, so it may be longer than the saved
				// data.
				previousBlock = new char[ block.length ];
			}
			System.arraycopy( block , 0 , previousBlock , 0 , block.length );
		}
		
		boolean lastBlock = doReceive();
		
		// Ajout du block lu dans m_lstBlocks si necessaire
		if ( m_bStoreBlocks )
		{
			m_lstBlocks.add(new String(block,offset,nbChars));
		}
		if(KERNLLogger.blockIO.isDebugEnabled())
		{
			KERNLLogger.blockIO.debug("(In) receive : (" + nbChars + ") <" + new String(block,offset,nbChars) + ">");
		}
		// Un block recu vide signifie une fin de flux inattendue
		if( offset >= nbChars )
		{
			throw new IOException("Unexpected end of stream");
		}
		return lastBlock;
	}

	public abstract boolean doReceive() throws IOException;
	
	public boolean areBlocksStored()
	{
		return m_bStoreBlocks;
	}
	
	/**
	 * Fonction qui permet de demander le stockage des blocks lus,
	 * recuperables ensuite par getReadBlocks().
	 * 
	 * @param bStoreBlocks  Si true, stocke les blocks lus
	 */
	public void setStoreBlocks(boolean bStoreBlocks)
	{
		m_bStoreBlocks = bStoreBlocks;
	}

	
	public String[] getReadBlocks()
	{
		return m_lstBlocks.toArray(new String[0]);
	}


}
