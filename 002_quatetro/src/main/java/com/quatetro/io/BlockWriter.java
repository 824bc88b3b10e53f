package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * BlockWriter est un Writer qui accumule les caracteres dans un buffer interne
 * et les envoie par blocs via doSend(), implemente dans la classe derivee.
 * Le buffer interne est constitue de 3 morceaux: une partie gauche (leftSize),
 * une partie centrale (centerSize) et une partie droite (rightSize).
 * Les methodes write() ne remplissent que la partie centrale; lorsqu'elle est
 * pleine, le bloc est envoye.
 */

public abstract class BlockWriter extends Writer
{
	/**
	 * The buffer is laid out as left, center and right parts; only the center is filled by write,
	 * the outer parts remain for doSend.
	 */
	char[] block;
	int nbChars;
	int leftSize, centerSize, rightSize;
	
	// Les blocks ecrits sont stockes uniquement si demande avec setStoreBlocks()
	// permet de recuperer a posteriori ces blocks, utile lors des appels a FLUSH
	private boolean m_bStoreBlocks = false;
	
	private List< String > m_lstBlocks =
		new LinkedList< String >();

	/**
	 * Genere un BlockWriter vide, dont le buffer est constitue des parties
	 * gauche, centrale et droite
	 * 
	 */
	public BlockWriter(int left, int center, int right)
	{
		leftSize = left;
		centerSize = center;
		rightSize = right;
		block = new char[leftSize + centerSize + rightSize];
		nbChars = 0;
	}

	/**
	 * send() appelle la fonction derivee doSend(boolean force) puis reset
	 * le buffer, i.e. le replace en etat vide
	 */
	public void send(boolean force) throws IOException
	{
		if(KERNLLogger.blockIO.isDebugEnabled())
		{
			// Only the center part holding nbChars chars is logged or stored, never the left and
			// right parts.
			KERNLLogger.blockIO.debug("(Out) send : (" + nbChars + ") <" + new String(block).substring(leftSize, leftSize + nbChars) + ">");
		}
		// Enregistrement du bloc si demande
		if ( m_bStoreBlocks )
		{
			String sBlock = new String(block).substring(leftSize, leftSize + nbChars);
			m_lstBlocks.add(sBlock);
		}
		doSend(force);
		// Reset du buffer
		nbChars = 0;
	}

	public abstract void doSend(boolean force) throws IOException;

	public void write(int b) throws IOException
	{
		// The block is sent only when another char arrives, so a full center part can stay pending
		// until close.
		if(nbChars == centerSize)
		{
			send(false);
		}
		// On place toujours dans le centre
		block[leftSize + nbChars] = (char) b;
		nbChars++;
	}

	public void write(char[] b, int off, int len) throws IOException
	{
		// Each pass fills the center exactly to centerSize and sends, e.g. center 8 with 5 held
		// and len 10 sends 3 then keeps 7.
		while(nbChars + len > centerSize)
		{
			// Remplit le reste de la partie centrale puis envoie le bloc
			System.arraycopy(b, off, block,(leftSize + nbChars), centerSize - nbChars);
			off += (centerSize - nbChars);
			len -= (centerSize - nbChars);
			nbChars = centerSize;
			send(false);
		}
		System.arraycopy(b, off, block, (leftSize + nbChars), len);
		nbChars += len;
	}

	public void close() throws IOException
	{
		// Envoi du dernier bloc
		if(nbChars > 0)
		{
			// Only the final block is sent with force true; write always sends with false.
			send(true);
		}
	
		// Reinitialisation de la liste des blocks stockes
		m_lstBlocks = new LinkedList< String >();
	}

	public void flush() throws IOException
	{
		// Rien a faire : l'envoi se fait par send, appele par write et close
	}
	
	public boolean areBlocksStored()
	{
		return m_bStoreBlocks;
	}
	
	/**
	 * Fonction qui permet de demander le stockage des blocks ecrits,
	 * recuperables ensuite par getWrittenBlocks().
	 * 
	 * @param bStoreBlocks  Si true, stocke les blocks ecrits
	 */
	public void setStoreBlocks(boolean bStoreBlocks)
	{
		m_bStoreBlocks = bStoreBlocks;
	}
	
	public String[] getWrittenBlocks()
	{
		return m_lstBlocks.toArray(new String[0]);
	}
	
}
