/*
 * Collects TM records from a SAX parse into a list and a TMs container. startDocument creates the
 * list, a Response element creates the TMs, and each TM start tag begins a new TM whose fields are
 * filled from the builder text as its child tags close. The closing TM tag adds it to the list,
 * and the closing TMs tag gives the list to the container. The count and TMs end tags need a
 * Response opened before them, and child fields need an enclosing TM.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.TM;
import com.weldevel.heiwado.vo.TMs;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TMHandler extends XmlHandler
{
    private TMs tms ;
    /**
     * Created fresh at each startDocument, so one handler keeps only the last parsed document's
     * records.
     */
    private ArrayList<TM> TMList;
    private TM tm;
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        TMList= new ArrayList<TM>();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase("Response")){
            tms=new TMs();
        }else if(localName.equalsIgnoreCase("TM")){
            tm=new TM();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        super.endElement(uri, localName, name);
        if(localName.equalsIgnoreCase("count")){
            // Integer.valueOf throws NumberFormatException on non-numeric or blank text: "12"
            // gives 12, while "" stops the parse.
            tms.setCount(Integer.valueOf(this.builder.toString()));
        }else if(localName.equalsIgnoreCase("ID")){
            tm.setId(this.builder.toString());
        }else if(localName.equalsIgnoreCase("Name")){
            tm.setName(this.builder.toString());
        }else if(localName.equalsIgnoreCase("Category")){
            tm.setCategory(this.builder.toString());
        }else if(localName.equalsIgnoreCase("Pic_Logo")){
            tm.setPic_logo(this.builder.toString());
        }else if(localName.equalsIgnoreCase("IsMyfollowed")){
            tm.setFollow(this.builder.toString());
        }else if(localName.equalsIgnoreCase("CountOfFollow")){
            tm.setCountOfFollow(this.builder.toString());
        }else if(localName.equalsIgnoreCase("CountOfActivity")){
            tm.setCountOfActivity(this.builder.toString());
        }else if(localName.equalsIgnoreCase("CountOfProduct")){
            tm.setCountOfProduct(this.builder.toString());
        }else if(localName.equalsIgnoreCase("TM")){
            // Adding is safe to repeat because the next TM start tag replaces the field with a new
            // object, leaving earlier entries untouched.
            TMList.add(tm);
        }else if(localName.equalsIgnoreCase("TMs")){
            tms.setTmList(TMList);
        }
    }
    
    /**
     * Returns the list even when no TMs tag closed, so TM records can be read without the
     * container.
     */
    public ArrayList<TM> getTMList()
    {
        return this.TMList;
    }
    
    public TMs getTms(){
        return this.tms;
    }
}
