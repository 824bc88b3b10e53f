package com.quatetro.openhr.desc;

import com.quatetro.openhr.IHRItem;

import java.io.Serializable;

/**
 * {@language fr}
 * 
 * Description résumée des propriétés d'une rubrique d'une section de données ou d'une
 * structure de données.
 *
 */
public class ItemDescriptorResult implements Serializable {

	/**
	 * Snapshot of an IHRItem's properties. After construction it holds no reference back to the
	 * item.
	 */
	private static final long serialVersionUID = -565271177844150913L;

	/**
	 * Nom de la rubrique
	 */
	public String name;

	/**
	 * Etiquette de la rubrique dans la langue courante
	 */
	public String label;

	/**
	 * Type Java du champ.
	 */
	public short type;

	/**
	 * Taille du champ.
	 */
	public short size;

	/**
	 * Flags (&nbsp;combinaison des valeurs de troisième colonne ci-dessous)
	 * <p>
	 * <TABLE BORDER="1" CELLPADDING="3" CELLSPACING="0" >
	 * <THEAD>
	 *  <TR>
	 *    <TH ALIGN=RIGHT> Masque (mask)
	 *    <TH ALIGN=RIGHT> Code
	 *    <TH ALIGN=LEFT> Description
	 *  <TR>
	 * </THEAD>
	 * <TFOOT>
	 * </TFOOT>
	 * <TBODY>
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 64
	 *    <TH ALIGN=RIGHT> 0x40
	 *    <TH ALIGN=LEFT> VALEUR NULLE AUTORISEE
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 32
	 *    <TH ALIGN=RIGHT> 0x20
	 *    <TH ALIGN=LEFT> CLE
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 16
	 *    <TH ALIGN=RIGHT> 0x10
	 *    <TH ALIGN=LEFT> VIRTUAL
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 8
	 *    <TH ALIGN=RIGHT> 0x8
	 *    <TH ALIGN=LEFT> READ_ONLY
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 4
	 *    <TH ALIGN=RIGHT> 0x4
	 *    <TH ALIGN=LEFT> CHAMP AVEC MAJUSCULES
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 2
	 *    <TH ALIGN=RIGHT> 0x2
	 *    <TH ALIGN=LEFT> REQUIS
	 *  <TR>
	 *    <TH ALIGN=RIGHT> 1
	 *    <TH ALIGN=RIGHT> 0x1
	 *    <TH ALIGN=LEFT> SYSTEM FIELD (non modifiable)
	 * </TBODY>
	 * </TABLE>
	 */
	public short flags;

	/**
	 * Type Openhr.
	 */
	public short hrType;

	/**
	 * Nombre de <I>décimales</I> dans le cas des rubriques numériques.
	 */
	public short decimal;

	/**
	 * <i>Numéro logique</i> d'une rubrique dans une section de données
	 * ou structure de données.
	 *
	 */
	public short role;

	/**
	 * <i>Position physique</i> d'une rubrique dans une section de données
	 * ou structure de données.
	 */
	public short physicalPosition;

	/**
	 * Indice de la rubrique.
	 */
	public int index;

	/**
	 * {@language fr}
	 * 
	 * Constructeur.
	 * Les champs sont renseignés à partir d'un objet passé en paramètre.
	 */
	public ItemDescriptorResult(IHRItem item, char language) {
		super();
		// The flag bits are read here and decoded by the is* methods below, using the masks listed
		// in the flags table.
		this.flags = item.getFlags();
		this.index = item.getIndex();
		String label = item.getLabel (language);
		// If there is no label in the requested language, the item's default label is used
		// instead. The label can still be null if the default is null too.
		if (label == null)
			label = item.getDefaultLabel();
		this.label = label;
		this.name = item.getName();
		this.size = item.getSize();
		// type holds the Java type and hrType holds the OpenHR type. These are two separate codes
		// taken from two different getters.
		this.type = item.getJavaType();
		this.hrType =  item.getType();
		this.decimal = item.getDecimal();
		this.physicalPosition = item.getPhysicalPosition();
		this.role = item.getRole();
	}

	/**
	 * {@language fr}
	 * 
	 * @return vrai si la rubrique est virtuelle.
	 */
	public boolean isVirtual() {
	
		// Mask 0x10. A virtual item also counts as not modifiable.
		return (flags & 16) != 0 ;
	}

	/**
	 * {@language fr}
	 * 
	 * @return vrai si la rubrique est en lecture seule.
	 */
	public boolean isReadOnly() {
	
		return (flags & 8) != 0 ;
	}

	/**
	 * {@language fr}
	 * 
	 * @return vrai si la valeur de la rubrique est obligatoire.
	 */
	public boolean isRequired() {
	
		return (flags & 2) != 0 ;
	}
	
	/**
	 * Return true if the item is an OpenHR system field 
	 */
	public boolean isSystem()
	{
		// Mask 0x1.
		return (flags&1)!=0 ;
	}

	/**
	 * Mask 0x4.
	 */
	public boolean isUpperCase()
	{
		return (flags&4) != 0 ;
	}
	
	/**
	 * Mask 0x20.
	 */
	public boolean isKey()
	{
		return (flags&32) != 0 ;
	}
	
	
	/**
	 * Mask 0x40.
	 */
	public boolean isNullValueAllowed()
	{
        return (flags&64) != 0;
    }
	
	/**
	 * True only when none of the read-only, virtual or system bits (0x8, 0x10, 0x1) is set. The
	 * required, key and upper-case bits do not affect the result.
	 */
	public boolean isModifiable()
	{
	  return !(isReadOnly() || isVirtual() || isSystem());
	}
}
