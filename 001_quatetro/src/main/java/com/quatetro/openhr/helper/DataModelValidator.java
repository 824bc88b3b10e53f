/*
 * Checks a data model document against the library's XML Schema, read from the classpath resource
 * com/quatetro/openhr/datamodel-1_0.xsd and compiled again on each validate call.
 */
package com.quatetro.openhr.helper;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Data model validator according to the XML schema of the library.
 * @see DataModelHandler
 *
 */
public class DataModelValidator
{

    /**
     * One factory per validator, for the W3C XML Schema language.
     */
    private final SchemaFactory factory =
    SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

    public void validate(Source source) throws XMLValidationException
    {
        try
        {
            Schema schema = factory.newSchema(new StreamSource(
                    DataModelValidator.class.getClassLoader().getResourceAsStream(
                            "com/quatetro/openhr/datamodel-1_0.xsd")));
            Validator validator = schema.newValidator();
            validator.validate(source);
        }
        catch (SAXException e)
        {
            // An invalid schema or document (SAXException) and a read failure (IOException) are
            // both wrapped in XMLValidationException.
            throw new XMLValidationException(e);
        }
        catch (IOException e)
        {
            throw new XMLValidationException(e);
        }

    }

    public static void main(String[] args) throws XMLValidationException
    {
        DataModelValidator validator = new DataModelValidator();
        validator.validate(new StreamSource(new File("D:\\model2.xml")));
    }

}
