/*
 * Models one node of a PDF form field tree: a numeric index, a dotted title, a /Ff bit mask and a
 * string value, plus a parent link and an ordered child list. Lookups by index or title and the
 * flattening in getList walk the tree depth first, visiting a node before its children. toXML
 * walks the same tree, nesting one element per node and describing leaf nodes in detail, with
 * their annotation areas fetched through the owning PDF. Titles may end in a configured postfix
 * that title lookups and XML names strip off.
 */
package udk.android.reader.pdf.form;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.AssignChecker;

public abstract class FormField implements Comparable<FormField> {
	
	// 값은 2^(비트번호-1)로 계산. (/Ff 플래그 사양)
	public static final int fieldFlagReadOnly = 1 << 0;
	public static final int fieldFlagRequired = 1 << 1;
	public static final int fieldFlagNoExport = 1 << 2;
	public static final int fieldFlagMultiline = 1 << 12;
	public static final int fieldFlagPassword = 1 << 13;
	public static final int fieldFlagNoToggleToOff = 1 << 14;
	public static final int fieldFlagRadio = 1 << 15;
	public static final int fieldFlagPushbutton = 1 << 16;
	public static final int fieldFlagCombo = 1 << 17;
	public static final int fieldFlagEdit = 1 << 18;
	public static final int fieldFlagSort = 1 << 19;
	public static final int fieldFlagFileSelect = 1 << 20;
	public static final int fieldFlagMultiSelect = 1 << 21;
	public static final int fieldFlagDoNotSpellCheck = 1 << 22;
	public static final int fieldFlagDoNotScroll = 1 << 23;
	public static final int fieldFlagComb = 1 << 24;
	public static final int fieldFlagRichText = 1 << 25;
	/**
	 * Same bit as fieldFlagRichText, so a mask test alone cannot tell the two apart; which meaning
	 * applies depends on the kind of field.
	 */
	public static final int fieldFlagRadiosInUnison = 1 << 25;
	public static final int fieldFlagCommitOnSelChange = 1 << 26;
	
	private int index;
	
	private String title;
	
	private int flag;
	
	private String value;
	
	@Deprecated
	private String legacyDefaultValue;
	
	private PDF pdf;
	
	/**
	 * Kept apart from flag; nothing in this class derives required or readOnly from the flag bits.
	 */
	private boolean required;
	
	private boolean readOnly;
	
	private String exportValidationRegex;
	
	private FormField parent;
	
	/**
	 * Created empty in the constructor so addChild and the tree walks work without a null check.
	 */
	private List<FormField> children;
	
	public FormField( PDF pdf, int index, String title, int flag, String value ) {
		this.pdf = pdf;
		this.index = index;
		this.title = title;
		this.flag = flag;
		this.value = value;
		
		this.children = new ArrayList<FormField>();
	}
	
	private static String trimPostfix( String s ) {
		// Cuts at the last occurrence of the postfix and drops everything after it, e.g. with
		// postfix "#", "a.b#2" becomes "a.b". A postfix at position 0 is kept (idx > 0), so the
		// result is never empty.
		if( !TextUtils.isEmpty( LibConfiguration.POSTFIX_FORMFIELD_IGNORE ) && !TextUtils.isEmpty(s) ) {
			int idx = s.lastIndexOf( LibConfiguration.POSTFIX_FORMFIELD_IGNORE );
			
			if( idx > 0 ) {
				s = s.substring( 0, idx );
			}
		}
		return s;
	}

	@Override
	public int compareTo( FormField another ) {
		// Negating the reversed comparison gives ascending order by title, e.g. "a" before "b". A
		// null title on either side throws.
		return 0 - another.getTitle().compareTo( title );
	}

	@Override
	public boolean equals( Object another ) {
		if( another == null ) return false;
		else if( !another.getClass().equals( this.getClass() ) ) return false;
		else { 
			FormField af = (FormField)another;
			// Two fields are equal only if they have the same runtime class, index and title.
			return af.getIndex() == this.index && af.getTitle().equals( title );
		}
	}
	
	public void addChild( FormField child ) {
		// Only appends; the child's parent link is set separately through setParent.
		children.add( child );
	}
	
	public void exceptChild( FormField child ) {
		// Removal goes through equals, so the first child with the same class, index and title is
		// removed.
		children.remove( child );
	}
	
	public FormField findByFieldIndex( int fieldIndex ) {
		if( fieldIndex == this.index ) return this;
		
		else { 
			FormField result = null;
			
			for( FormField child : children ) {
				// Stops at the first match found depth first, so a duplicated index resolves to
				// the earliest node in that order.
				if( (result = child.findByFieldIndex( fieldIndex )) != null ) {
					break;
				}
			}
			
			return result;
		}
	}
	
	public FormField findByTitle( String title ) {
		return findByTitle( title, null );
	}
	
	public FormField findByTitle( String title, List<FormField> traced ) {
		
		// Compares against the title without its postfix. A node already in traced is skipped but
		// its children are still searched, so repeated calls with the same list return successive
		// fields sharing one title.
		if( title.equals( getTitleNoPostfix() ) && ( traced == null || !traced.contains( this ) ) ) {
			if( traced != null ) {
				traced.add( this );
			}
			
			return this;
		}
		else { 
			FormField result = null;
			
			for( FormField child : children ) {
				if( (result = child.findByTitle( title, traced )) != null ) {
					break;
				}
			}
			
			return result;
		}
	}

	public List<FormField> getChildren() {
		return children;
	}
	
	public String getExportValidationRegex() {
		return exportValidationRegex;
	}
	
	public int getFlag() {
		return flag;
	}

	public int getIndex() {
		return index;
	}
	
	@Deprecated
	public String getLegacyDefaultValue() {
		return legacyDefaultValue;
	}

	public List<FormField> getList( boolean fieldOnly ) {
		List<FormField> result = new ArrayList<FormField>();
		
		// With fieldOnly, grouping nodes and VirtualField nodes are left out, but their children
		// are still visited.
		if( !( fieldOnly && ( hasChildren() || (this instanceof VirtualField) ) ) )result.add( this );
		
		if( AssignChecker.isAssigned( children ) ) {
			for( FormField child : children ) {
				result.addAll( child.getList( fieldOnly ) );
			}
		}
		
		return result;
	}
	
	public String getNullSafeValue() {
		return value == null ? "" : value;
	}
	
	public FormField getParent() {
		return parent;
	}	
	
	public String getTitle() {
		return title;
	}
	
	public String getTitleExceptParents() {
		String result = trimPostfix( title );
		// Keeps the part after the last '.', e.g. "form.addr.city" gives "city". With no dot,
		// lastIndexOf gives -1 and the whole title is kept.
		return result.substring( result.lastIndexOf( '.' ) + 1 );
	}
	
	public String getTitleNoPostfix() {
		return trimPostfix( title );
	}
	
	public abstract String getTypeName();
	
	public String getValue() {
		return value;
	}
	
	public String getValueForXFDF() {
		return getNullSafeValue();
	}
	
	public String getValueForXML() {
		String result = getNullSafeValue();
		
		// '&' is replaced first so the ampersands of the entities added afterwards are not escaped
		// a second time, e.g. "a<b" becomes "a&lt;b".
		return AssignChecker.isAssigned( result ) ? 
				result.replaceAll( "&", "&amp;" ).replaceAll( "<", "&lt;" ).replaceAll( ">", "&gt;" ).replaceAll( "'", "&apos;" ).replaceAll( "\"", "&quot;" )
				: result;
	}
	
	public boolean hasChildren() {
		return AssignChecker.isAssigned( children );
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public void setExportValidationRegex( String exportValidationRegex ) {
		this.exportValidationRegex = exportValidationRegex;
	}
	
	public void setFlag( int flag ) {
		this.flag = flag;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	@Deprecated
	public void setLegacyDefaultValue( String legacyDefaultValue ) {
		this.legacyDefaultValue = legacyDefaultValue;
	}
	
	public void setParent( FormField parent ) {
		this.parent = parent;
	}

	public void setReadOnly( boolean readOnly ) {
		this.readOnly = readOnly;
	}
	
	public void setRequired( boolean required ) {
		this.required = required;
	}
	
	public void setTitle( String title ) {
		this.title = title;
	}
	
	public void setValue( String value ) {
		this.value = value;
	}
	
	public String toXML() {
		// Builds an element name: drops "[n]" index parts, turns disallowed characters into '_',
		// and prefixes '_' when the first character is not a letter, '_' or ':', e.g. "1st
		// name[0]" becomes "_1st_name".
		String thisName = getTitleExceptParents().replaceAll( "\\[[0-9]+\\]", "" ).replaceAll( "[^\\p{L}\\p{M}\\p{Nd}_.:-]", "_" ).replaceFirst( "^(?![\\p{L}_:])", "_" );
		
		StringBuffer stbuf = new StringBuffer();
		
		stbuf.append( "<" + thisName + ">" );
		
		// Grouping nodes only wrap their children's elements; index, flags, title, value and
		// appearances are written for leaf nodes only.
		if( hasChildren() ) {
			for( FormField child : children ) {
				stbuf.append( child.toXML() );
			}
		}
		else { 
			stbuf.append( "<index>" );
			stbuf.append( getIndex() );
			stbuf.append( "</index>" );
			
			stbuf.append( "<flags " );
			
			stbuf.append( "required=\"" + ( required ? "true" : "false" ) + "\" " );
			stbuf.append( "readOnly=\"" + ( readOnly ? "true" : "false" ) + "\" " );
			
			stbuf.append( "/>" );
			
			stbuf.append( "<title><![CDATA[" );
			// The full title goes into CDATA unescaped, unlike the value, which passes through
			// getValueForXML.
			stbuf.append( getTitle() );
			stbuf.append( "]]></title>" );
			
			stbuf.append( "<value>" );
			if( AssignChecker.isAssigned( value ) )stbuf.append( getValueForXML() );
			stbuf.append( "</value>" );
			
			stbuf.append( "<appearences>" );
			List<Annotation> annots = pdf.getFormService().getFieldAnnotations( this );
			if( AssignChecker.isAssigned( annots ) ) {
				for( Annotation annot : annots ) {
					stbuf.append( "<appearence " );
					// Each annotation of this field becomes one appearence element holding its
					// page and the left, top, right and bottom of its area(1.0F) rectangle.
					RectF bounds = annot.area( 1.0F );
					
					stbuf.append( "page=\"" + annot.getPage() + "\" " );
					stbuf.append( "boundsInPage=\"" + bounds.left + "," + bounds.top + "," + bounds.right + "," + bounds.bottom + "\" " );
					
					stbuf.append( "/>" );
				}
			}
			stbuf.append( "</appearences>" );
		}
		
		stbuf.append( "</" + thisName + ">" );
		
		return stbuf.toString();
	}
}
