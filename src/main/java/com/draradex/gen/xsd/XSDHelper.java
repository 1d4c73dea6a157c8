/*
 * Fills an object tree of schema classes with values taken from conversion output, following the
 * XML property mappings of a wizard configuration. setMainNode selects the visible mappings for
 * one node type and builds a list of values for each mapping. It then passes each value to
 * setTagFromPath, which walks the mapping's slash-separated field path and type path, creates any
 * missing intermediate objects, steps into lists by index, converts the string to the node's
 * datatype and stores it by reflection. All state is static: the logger is assigned by setMainNode
 * and used by every helper, and the schema class prefix and number separators must be set before
 * generation so that short class names and decimals resolve.
 */
package com.draradex.gen.xsd;

import com.draradex.gen.conv.GenFileHelper;
import com.draradex.gen.models.ConvMultiValue;
import com.draradex.gen.models.ConvOutputB2W;
import com.draradex.wizard.models.xml.XMLDataTypes;
import com.draradex.wizard.models.xml.XMLPropertyMap;
import com.draradex.wizard.models.xml.XMLValueTypes;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import models.wizard.WizardB2W;

import org.slf4j.Logger;

public class XSDHelper {

    /**
     * Prefix placed before short class names in Class.forName, so it must carry its own trailing
     * dot: for example "a.b." plus "Foo" gives "a.b.Foo".
     */
    private static String schemaClassPath = "";
    /**
     * Grouping and decimal characters for BIGDECIMAL parsing; with these defaults "1,234.5" reads
     * as 1234.5.
     */
    private static char thousandSeparator = ',';
    private static char decimalSeparator = '.';
    /**
     * Assigned on every setMainNode call; the private helpers log through it without a null check,
     * so they rely on that call having run first.
     */
    public static Logger genLogger = null;
    /**
     * Marker value: setMainNode substitutes it for base64 nodes in WIZARD_DESIGNED_XML mode, and
     * setTagFromPath stores its bytes instead of reading a file.
     */
    private static String PreviewText = "This is only for Preview!";

    /**
     * parentNode is the root object to fill, cob supplies block values by ID, and maxFamSeq gives
     * the number of repeats for each pattern family.
     */
    public static void setMainNode(String genMode, Object parentNode, ConvOutputB2W cob, WizardB2W b2wObj,
            String nodeType, Map<String, Integer> maxFamSeq, Logger _genLogger)
            throws Exception {
        String XMLTagValueStr = "";
        List<XMLPropertyMap> maps = b2wObj.getXmlSettings().getMaps();
        List<ConvMultiValue> MultiValues = new ArrayList<>();
        genLogger = _genLogger;
        //For each list item
        for (XMLPropertyMap map : maps) {
            // Mappings with no value type, hidden mappings and mappings for another node type are
            // skipped entirely.
            if ((map.getValueType() != null)
                    && (map.isVisible()) //The mapping is visible
                    && (nodeType.equals(map.getMapTo().getNodetype()))) { //The mapping is the node type that needs to be generated.

                // Reset for each mapping so that values from the previous mapping are not written
                // again.
                MultiValues = new ArrayList<>();
                XMLTagValueStr = "N/A";

                /**
                 * Get the MultiValues list from the conversion output. Fixed
                 * block and floating values are 1 value. Static and Variable
                 * are up to X values. The last part is in case it is repeated -
                 * we get all the entries needed depending on the highest
                 * pattern entry
                 */
                if (map.getValueType().equals(XMLValueTypes.Pattern)) {
                    // The value ID must parse as an int; otherwise NumberFormatException
                    // propagates out of setMainNode.
                    MultiValues = cob.geBlockListByID(Integer.parseInt(map.getValueId()), "pattern");
                }
                if (map.getValueType().equals(XMLValueTypes.FixedBlock)
                        || map.getValueType().equals(XMLValueTypes.FloatingValue)) {
                    MultiValues = cob.geBlockListByID(Integer.parseInt(map.getValueId()), "value");
                }
                // The sequence numbers themselves become the values: a repeated mapping with
                // maxSeq 3 yields "0","1","2" at seq 0,1,2, and a non-repeated one yields "1" at
                // seq 0. The family must be a key in maxFamSeq, because unboxing a missing entry
                // throws.
                if (map.getValueType().equals(XMLValueTypes.PatternSEQ)) {
                    String patfam = map.getSettings().getPatternfamily();
                    int maxSeq = maxFamSeq.get(patfam);
                    if (map.getSettings().isRepeated()) {
                        for (int i = 0; i < maxSeq; i++) {
                            MultiValues.add(new ConvMultiValue(Integer.toString(i), i));
                        }
                    } else {
                        MultiValues.add(new ConvMultiValue("1", 0));
                    }
                }
                // For these types the value ID is the literal value, copied once per sequence
                // index when the mapping repeats.
                if (map.getValueType().equals(XMLValueTypes.ENUM)
                        || (map.getValueType().equals(XMLValueTypes.Static))
                        || (map.getValueType().equals(XMLValueTypes.Variable))) {
                    String patfam = map.getSettings().getPatternfamily();
                    genLogger.debug("FAMILY loaded: " + patfam + " map: " + map.getMapTo().getNodeName());
                    if (map.getSettings().isRepeated()) {
                        for (int i = 0; i < maxFamSeq.get(patfam); i++) {
                            MultiValues.add(new ConvMultiValue(map.getValueId(), i));
                        }
                    } else {
                        MultiValues.add(new ConvMultiValue(map.getValueId(), 0));
                    }
                }
                genLogger.info(genMode + " " + map.getMapTo().getDatatype());
                // In designer preview mode the whole list built above is replaced by the single
                // marker value, so no attachment file path is used.
                if (genMode.equals("WIZARD_DESIGNED_XML") && map.getMapTo().getDatatype().equals(XMLDataTypes.BASE64BINARY)) {
                    genLogger.info("Attachment changed to");
                    MultiValues.clear();
                    MultiValues.add(new ConvMultiValue(XSDHelper.PreviewText, 0));
                }
                /**
                 * Now we have the MultiValues list - set each value in its node
                 */
                for (ConvMultiValue tagVal : MultiValues) {
                    XMLTagValueStr = tagVal.getTagValue();
                    //The user can replace predefined string with other string per node. Source => target
                    XMLTagValueStr = XMLTagValueStr.replace(
                            map.getSettings().getReplaceOrigStr(),
                            map.getSettings().getReplaceWithStr());

                    genLogger.info("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                    genLogger.info("ND: " + map.getMapTo().getNodeName()
                            + " - VA: " + XMLTagValueStr + " np: "
                            + map.getMapTo().getJavapath() + " seq: " + tagVal.getSeq());
                    genLogger.info("Bid: " + map.getValueId()
                            + " Bt: " + map.getValueType() + " R: "
                            + map.getSettings().isRepeated() + " Ls: " + MultiValues.size());
                    // tagVal.getSeq() selects which element of the repeated list node receives
                    // this value.
                    setTagFromPath(parentNode, map, XMLTagValueStr, tagVal.getSeq());

                    // Non-repeated mappings write only the first entry, even when the block list
                    // returned by cob holds several.
                    if (!map.getSettings().isRepeated()) {
                        //If the map is not repeated - we get only the first entry!
                        break;
                    }
                }
            }
        }
    }

    /**
     * This method builds the entire path and SET the values in the nodes
     *
     * @param parentObj
     * @param map
     * @param XMLTagValueStr
     * @param seq
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws Exception
     */
    private static void setTagFromPath(
            Object parentObj,
            XMLPropertyMap map,
            String XMLTagValueStr,
            int seq)
            throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, NoSuchMethodException,
            SecurityException, Exception {
        // The java path and type path are parallel slash-separated strings with a leading slash,
        // so index 0 is empty. For "/Doc/Hdr/Name" the split gives ["","Doc","Hdr","Name"], and
        // the loop visits only Doc and Hdr; the leaf is written by the switch using tagName.
        String xmlNodePath = map.getMapTo().getJavapath();
        String tagName = map.getMapTo().getNodeName();
        // Names the path node whose list element is chosen by seq; an empty string means no node
        // is repeated.
        String repeatedTag = map.getSettings().getRepeatedParentNode();

        if (repeatedTag == null) {
            repeatedTag = "";
        }
        // Trimmed once here so that every datatype branch below parses the value without
        // surrounding spaces.
        XMLTagValueStr = XMLTagValueStr.trim();
        String[] nodesInPath = xmlNodePath.split("/");
        String[] typesInPath = map.getMapTo().getTypepath().split("/");

        Object subObj;
        /**
         * start with i=1 because the [0] is empty!
         */
        for (int i = 1; i < nodesInPath.length - 1; i++) //Beginning parse the path structure
        {
            subObj = null;
            genLogger.debug("P: " + parentObj.getClass().getName() + " Ni: " + nodesInPath[i] + " XMLTagValueStr: " + XMLTagValueStr + " seq: " + seq);
            // When the current object is a list, element seq is used only if the previous segment
            // matches repeatedTag (case-insensitive) and seq is positive; otherwise element 0 is
            // used.
            if (parentObj.getClass().getName().equals("java.util.ArrayList")) {
                genLogger.debug("setTagFromPath - Parent is a list - size: " + seq + " rt: " + repeatedTag + " nt: " + nodesInPath[i - 1]);
                if ((!repeatedTag.toLowerCase().equals(nodesInPath[i - 1].toLowerCase())) || (seq <= 0)) {
                    //normal list - non repeated
                    parentObj = getListItem(parentObj, 0); //Get the first element. Non repeated
                } else {
                    parentObj = getRepeatedListItem(parentObj, typesInPath[i - 1], seq);
                    // Once seq has been applied, it is cleared so that deeper lists and the final
                    // write use element 0 instead of applying the same index again.
                    seq = 0;
                }
            }

            // A null or undeclared field gets a new instance of typesInPath[i]; setTagValue wraps
            // it in a list if the field is a List. The walk then continues from the new object
            // itself, not from the list.
            if (!checkIfObjectExists(parentObj, nodesInPath[i])) { //The node does not exist yet - create it
                subObj = createSubObj(typesInPath[i]); // get class for the node
                setTagValue(parentObj, nodesInPath[i], subObj, getParentofDatatype(typesInPath, parentObj.getClass().getName(), nodesInPath[i], parentObj, subObj), seq);
                genLogger.debug("Object did not exist. It as created and set in parent");
                parentObj = subObj;
            } else {
                genLogger.debug("Replacing Parent: " + parentObj.getClass().getName()
                        + " Son filed: " + nodesInPath[i]
                        + " rt: " + repeatedTag
                        + " P: " + nodesInPath[i - 1]
                        + " seq: " + seq + " tn: " + typesInPath[i]);
                // For an existing List field this returns the ArrayList, so the list branch at the
                // top of the next iteration picks the element.
                parentObj = getSubObj(parentObj, nodesInPath[i]);
            }

        }
        genLogger.debug("++++++++++++++++++++++++++++++++++++++");
        genLogger.debug("Setting end node: " + tagName + " with value: " + XMLTagValueStr + " Type: " + map.getMapTo().getDatatype());
        // STRING has no break and shares the NORMALIZEDSTRING branch.
        switch (map.getMapTo().getDatatype()) {
            case STRING:

            case NORMALIZEDSTRING:
                genLogger.debug("STRING...............");
                setTagValue(parentObj, tagName, XMLTagValueStr, map.getMapTo().getParentdatatype(), seq);
                break;
            case BIGDECIMAL:
                genLogger.debug("BIGDECIMAL........... N: " + tagName + " Pc: " + parentObj.getClass().getName());
                try {
                    // An empty value stores null instead of failing the parse.
                    if (XMLTagValueStr.isEmpty()) {
                        setTagValue(parentObj, tagName, null, map.getMapTo().getParentdatatype(), seq);
                    } else {
                        // With setParseBigDecimal the result is a BigDecimal. With thousand '.'
                        // and decimal ',' the value "1.234,5" gives 1234.5. parse(String) reads
                        // from the start and may stop before the end, so "12abc" yields 12.
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setGroupingSeparator(getThousandSeparator());
                        symbols.setDecimalSeparator(getDecimalSeparator());

                        String pattern = "#,##0.0#";
                        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
                        decimalFormat.setParseBigDecimal(true);

                        // parse the string
                        setTagValue(parentObj, tagName, (BigDecimal) decimalFormat.parse(XMLTagValueStr.trim()), map.getMapTo().getParentdatatype(), seq);

                    }
                } catch (Exception e) {
                    // Any failure, including reflection errors raised by setTagValue, is reported
                    // as a parse error and rethrown as a plain Exception that carries only the
                    // message.
                    genLogger.error("Error parsing " + XMLTagValueStr + " to BidDecimal for node " + tagName + "! e: " + e.getMessage());
                    throw new Exception("Error parsing " + XMLTagValueStr + " to BidDecimal for node " + tagName + "! e: " + e.getMessage());
                }
                break;
            case ENUM:
                genLogger.debug("ENUM.................");
                try {
                    // setEnum wraps a value that fromValue rejects in an IllegalStateException,
                    // which is caught here.
                    setEnum(parentObj, tagName, XMLTagValueStr, map.getMapTo().getEnumdatatype(), seq, map.getMapTo().getParentdatatype());
                } catch (IllegalArgumentException | IllegalStateException e) {
                    genLogger.error("The value " + XMLTagValueStr + " does not match the datatype of the node: " + tagName + "! e: " + e.getMessage());
                    throw new Exception("The value " + XMLTagValueStr + " does not match the datatype of the node: " + tagName + "! e: " + e.getMessage());
                }
                break;
            case INTEGER:
                genLogger.debug("Integer............ P: " + parentObj + " T: " + tagName + " V: " + XMLTagValueStr);
                try {
                    if (XMLTagValueStr.isEmpty()) {
                        setTagValue(parentObj, tagName, null, map.getMapTo().getParentdatatype(), seq);
                    } else {
                        // parseInt accepts no grouping or decimal characters, so "1,000" and "1.0"
                        // both fail.
                        setTagValue(parentObj, tagName, Integer.parseInt(XMLTagValueStr), map.getMapTo().getParentdatatype(), seq);
                    }
                } catch (Exception e) {
                    genLogger.error("Error parsing " + XMLTagValueStr.trim() + " to Integer for node " + tagName + "! e: " + e.getMessage());
                    throw new Exception("Error parsing " + XMLTagValueStr + " to Integer for node " + tagName + "! e: " + e.getMessage());
                }
                break;
            case DATETIME:
                setDate(parentObj, tagName, XMLTagValueStr, map, true, seq);
                break;
            case DATE:
                setDate(parentObj, tagName, XMLTagValueStr, map, false, seq);
                break;
            // base64 file is converted here
            case BASE64BINARY:
                genLogger.debug("BASE64BINARY...............");
                // The marker is stored as its own bytes in the platform default charset; any other
                // value is taken as a file path and read by GenFileHelper.
                if (XMLTagValueStr.equals(PreviewText)) {
                    byte[] temp = PreviewText.getBytes();
                    setTagValue(parentObj, tagName, temp, map.getMapTo().getParentdatatype(), seq);
                } else {
                    setTagValue(parentObj, tagName, GenFileHelper.getBase64FromFile(new File(XMLTagValueStr)),
                            map.getMapTo().getParentdatatype(), seq);
                }

                break;
            // Datatypes without a branch, including any added to XMLDataTypes later, end
            // generation with an exception.
            default:
                genLogger.error("Unkown Datatype " + map.getMapTo().getDatatype() + " for field: " + tagName + "!");
                throw new Exception("Unkown Datatype " + map.getMapTo().getDatatype() + " for field: " + tagName + "!");
        }
    }

    /**
     * Returns the type that comes before the parent's type in the type path; setTagValue uses it
     * as the element class when it must write into a list. If the parent's class name is not in
     * the path, it searches instead for the new object's class (when the parent is a list) or for
     * the declared type of the field. getDeclaredField sees only fields declared on that exact
     * class, so an inherited field throws NoSuchFieldException.
     */
    private static String getParentofDatatype(String[] typesInPath, String dtname, String fieldname, Object parentObj, Object subObj)
            throws NoSuchFieldException, SecurityException, IOException {
        String res = null;
        res = searchPathforDatatype(typesInPath, dtname);
        /**
         * If not found by the parent class name, look it up by the field type
         * (or by the sub object's class when the parent is a list)
         */
        if (res == null) {
            Class<?> pclazz = parentObj.getClass();
            String dt = null;
            genLogger.debug("pc: " + pclazz.getName() + " dt: " + dtname + " fd: " + fieldname + " sc: " + subObj.getClass().getName());
            if (pclazz.getName().equals("java.util.ArrayList")) {
                dt = subObj.getClass().getName();
            } else {
                dt = pclazz.getDeclaredField(fieldname).getType().getName();
            }

            res = searchPathforDatatype(typesInPath, dt);
        }
        genLogger.debug("The parent of " + dtname + " is: " + res);
        return res;
    }

    /**
     * Strips the package, then returns the entry just before the first match. With path
     * ["","A","B","C"] and name "x.y.B" the result is "A". The search starts at 1, so a match
     * always has a predecessor; it returns null when there is no match or the name is null.
     */
    private static String searchPathforDatatype(String[] typesInPath, String dtname) {
        //Cutting the package path from the parent!
        int idot = 0;
        if (dtname != null) {
            idot = dtname.lastIndexOf(".");
            if (idot > 0) {
                dtname = dtname.substring(idot + 1);
            }
            for (int i = 1; i < typesInPath.length; i++) {
                if (typesInPath[i].equals(dtname)) {
                    return (typesInPath[i - 1]);
                }
            }
        }
        return null;
    }

    /**
     * @param parentObj
     * @param tagName
     * @param XMLTagValueStr
     * @param map
     * @throws Exception
     */
    private static void setDate(Object parentObj, String tagName, String XMLTagValueStr, XMLPropertyMap map, boolean hasTime, int seq)
            throws Exception {
        // With hasTime the pattern is the date format, a space, then the time format, for example
        // "dd/MM/yyyy HH:mm". The parsed Date is converted through a GregorianCalendar in the
        // default zone, so the XMLGregorianCalendar carries time and zone fields even for DATE.
        GregorianCalendar gCal = new GregorianCalendar();
        XMLGregorianCalendar dateObj = null;
        Date xmlDate = null;
        try {
            // An empty value leaves dateObj null, and null is stored.
            if (!XMLTagValueStr.isEmpty()) {
                if (hasTime) {
                    String datetimeFormat = map.getSettings().getSourceDateFormat() + " " + map.getSettings().getSourceTimeFormat();
                    genLogger.debug("Source Date format:"
                            + datetimeFormat
                            + " - P: " + parentObj.getClass().getName());
                    // SimpleDateFormat is lenient by default, and parse(String) may ignore
                    // trailing text.
                    java.text.SimpleDateFormat datetemp = new java.text.SimpleDateFormat(datetimeFormat);
                    xmlDate = datetemp.parse(XMLTagValueStr);
                } else {
                    genLogger.debug("Source Date format:"
                            + map.getSettings().getSourceDateFormat()
                            + " - P: " + parentObj.getClass().getName());
                    java.text.SimpleDateFormat datetemp = new java.text.SimpleDateFormat(map.getSettings().getSourceDateFormat());
                    xmlDate = datetemp.parse(XMLTagValueStr);
                }

                gCal.setTime(xmlDate);
                dateObj = DatatypeFactory.newInstance().newXMLGregorianCalendar(gCal);
            }
        } catch (Exception e) {
            genLogger.error("Error parsing " + "\"" + XMLTagValueStr + "\"" + " to Date for node " + tagName + "!");
            throw new Exception("Error parsing " + XMLTagValueStr + " to Date for node " + tagName + "!");
        }
        // Kept outside the try so that reflection failures while storing are not reported as date
        // parse errors.
        setTagValue(parentObj, tagName, dateObj, map.getMapTo().getParentdatatype(), seq);
    }

    /**
     * This function gives the ability to set ENUM values to nodes.
     *
     * @param parentObj
     * @param tagName
     * @param xMLTagValueStr
     * @param className - The Enum class name, NOT including the schema class
     * path
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    private static void setEnum(Object parentObj, String tagName, String xMLTagValueStr,
            String className, int seq, String parentDatatype)
            throws ClassNotFoundException, NoSuchMethodException,
            SecurityException, IOException {
        genLogger.debug("Enum of: " + className);
        // The enum class must provide a public static fromValue(String); getMethod throws
        // NoSuchMethodException if it does not.
        Class<?> enumclazz = Class.forName(getSchemaClassPath() + className);
        Class<?> pclazz = parentObj.getClass();
        Method valueOf = enumclazz.getMethod("fromValue", String.class);
        try {
            // The enum is set directly on the field rather than through setTagValue, so a
            // List-typed field is not wrapped. For a list parent, element seq (created if beyond
            // the end) or element 0 receives it.
            if (pclazz.getName().equals("java.util.ArrayList")) {
                Object listItemObj = null;
                if (seq > 0) {
                    listItemObj = getRepeatedListItem(parentObj, parentDatatype, seq);
                } else {
                    listItemObj = getListItem(parentObj, 0);
                }
                pclazz = listItemObj.getClass();
                genLogger.error("listobitem c: " + pclazz.getName());
                Field field = pclazz.getDeclaredField(tagName);
                field.setAccessible(true);
                field.set(listItemObj, valueOf.invoke(null, xMLTagValueStr));
            } else {
                Field field = pclazz.getDeclaredField(tagName);
                field.setAccessible(true);
                field.set(parentObj, valueOf.invoke(null, xMLTagValueStr));
            }

        } catch (NoSuchFieldException e) {
            genLogger.error("Field does not exist. F: " + tagName + " Pc: " + parentObj.getClass().getName() + " - E: " + e.getMessage());
        } catch (Exception e) {
            genLogger.error("IllegalStateException: " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * A name containing a dot is used as a fully qualified name; any other name gets the schema
     * prefix. newInstance needs an accessible no-argument constructor.
     */
    private static Object createSubObj(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
        Class<?> clazz = null;

        if (className.contains(".")) {
            //already a fully qualified class name
            clazz = Class.forName(className);
        } else {
            clazz = Class.forName(getSchemaClassPath() + className);
        }

        genLogger.debug("class:" + clazz.getName());
        return clazz.newInstance();
    }

    /**
     * Takes a fully qualified name and applies no prefix; setList calls it only with
     * java.util.ArrayList.
     */
    private static Object createSubList(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        Class<?> clazz = Class.forName(className);

        genLogger.debug("Creating the actual list.");

        return clazz.newInstance();
    }

    /**
     * For a list it reads the field from element 0. A field not declared on the exact class is
     * logged and returns null.
     */
    private static Object getSubObj(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        genLogger.debug("field name: " + fieldName);
        try {
            Object listItemObj;
            if (clazz.getName().equals("java.util.ArrayList")) {
                genLogger.debug("sub obj is list");
                listItemObj = getListItem(object, 0);

                genLogger.debug("list item class: " + listItemObj.getClass().getName());
                clazz = listItemObj.getClass();
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(listItemObj);
            } else {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            }
        } catch (NoSuchFieldException e) {
            genLogger.error("Field does not exist. F: " + fieldName + " - E: " + e.getMessage());
            clazz = clazz.getSuperclass();
            return null;
        } catch (Exception e) {
            genLogger.error("IllegalStateException: " + e.getMessage());
            throw new IllegalStateException(e);

        }
    }

    /**
     * Central setter. When object is a list, the field is looked up on the schema class named by
     * parentDatatype, because ArrayList has no such field. A field whose type's simple name is
     * "List" receives a list with fieldValue appended. Other fields get fieldValue directly, on
     * the list element at seq or 0 when object is a list. It returns true on every path that does
     * not throw.
     */
    private static boolean setTagValue(Object object, String fieldName, Object fieldValue, String parentDatatype, int seq)
            throws NoSuchFieldException, IOException {
        Class<?> clazz = object.getClass();
        genLogger.debug("field: " + fieldName + " C: " + clazz.getName() + " - " + clazz.getTypeName() + " - seq: " + seq);
        try {
            Field field = null;

            if (clazz.getName().equals("java.util.ArrayList")) {
                clazz = Class.forName(getSchemaClassPath() + parentDatatype);
                genLogger.debug("Real class: " + clazz.getName());
            }
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            genLogger.debug("Field Type: " + field.getType().getName());
            String dtname = field.getType().getName().substring(field.getType().getName().lastIndexOf(".") + 1);

            genLogger.debug("field: " + fieldName + " - DT: " + dtname);

            // The List branch always works on element 0 of a list parent, whatever seq is.
            if (dtname.equals("List")) {
                Object subList = setList(object, fieldName, fieldValue, parentDatatype);
                genLogger.debug("after creating list - o: " + object.getClass().getName());
                if (object.getClass().getName().equals("java.util.ArrayList")) {
                    genLogger.debug("add to list");
                    Object listItemObj = getListItem(object, 0);
                    genLogger.debug("Object class: " + listItemObj.getClass().getName());
                    field.set(listItemObj, subList);
                } else {
                    genLogger.debug("set list");
                    field.set(object, subList);
                }
            } else if (object.getClass().getName().equals("java.util.ArrayList")) {
                genLogger.debug("set value in a list");
                Object listItemObj = null;
                if (seq > 0) {
                    listItemObj = getRepeatedListItem(object, parentDatatype, seq);
                } else {
                    listItemObj = getListItem(object, 0);
                }
                genLogger.debug("got the listItemObj. Type: " + listItemObj.getClass().getName());
                field.set(listItemObj, fieldValue);
            } else {
                genLogger.debug("set value");
                field.set(object, fieldValue);
            }
            return true;
        } catch (NoSuchFieldException e) {
            genLogger.debug("Exception NoSuchFieldException - setTagValue: " + e.getMessage());
            // Rethrown without the original message, so the field name is only in the debug log.
            throw new NoSuchFieldException();
        } catch (Exception e) {
            genLogger.debug("Exception setTagValue: " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * An index past the end surfaces as InvocationTargetException wrapping
     * IndexOutOfBoundsException.
     */
    private static Object getListItem(Object listObj, int i)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method get = listObj.getClass().getMethod("get", int.class);
        return get.invoke(listObj, i);
    }

    /**
     * Returns the field's current list with fieldValue appended, or a new list if the field was
     * null. Repeated calls therefore accumulate: [v1] becomes [v1, v2].
     */
    private static Object setList(Object object, String fieldName, Object fieldValue, String fieldDataType) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException, IOException {
        Object subList = null;
        if (object.getClass().getName().equals("java.util.ArrayList")) { //object is a list!
            genLogger.debug("The parent is list");
            object = getListItem(object, 0);
            genLogger.debug("The parent type: " + object.getClass().getName());
        }
        if (!checkIfObjectExists(object, fieldName)) {
            genLogger.debug("Creating list..");
            //if it doesn't exist we need to create the full object because it is the first time
            subList = createSubList("java.util.ArrayList");
        } else {
            genLogger.debug("getting list..");
            subList = getSubObj(object, fieldName);
        }
        addToList(subList, fieldValue);
        genLogger.debug("after invoke..");
        return subList;
    }

    private static void addToList(Object listObj, Object itemObj)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {

        // getDeclaredMethod searches only the runtime class, not inherited methods; ArrayList
        // declares add itself, so it is found.
        Method add = listObj.getClass().getDeclaredMethod("add", Object.class);
        add.invoke(listObj, itemObj);

    }

    private static int getListSize(Object listObj)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Class<?>[] noparams = new Class[0];
        // Same rule as addToList: size must be declared on the runtime class itself.
        Method lsize = listObj.getClass().getDeclaredMethod("size", noparams);
        return (Integer) lsize.invoke(listObj);
    }

    /**
     * This function is to check if an object already exists - for creating
     * parent objects if needed.
     *
     * @param parentObj
     * @param sonName
     * @return
     */
    private static boolean checkIfObjectExists(Object parentObj, String sonName) {
        // Returns false both for a null value and for a field not declared on the exact class, so
        // inherited fields count as missing and are created again.
        Class<?> clazz = parentObj.getClass();
        try {
            Field field = clazz.getDeclaredField(sonName);
            field.setAccessible(true);
            if (field.get(parentObj) == null) {
                return false;
            }
            return true;
        } catch (NoSuchFieldException e) {
            clazz = clazz.getSuperclass();
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the schemaClassPath
     */
    public static String getSchemaClassPath() {
        return schemaClassPath;
    }

    /**
     * @param aSchemaClassPath the schemaClassPath to set
     */
    public static void setSchemaClassPath(String aSchemaClassPath) {
        // Must be set before generation: createSubObj, setEnum and setTagValue prefix short names
        // with it.
        schemaClassPath = aSchemaClassPath;
    }

    /**
     * @return the thousandSeparator
     */
    public static char getThousandSeparator() {
        return thousandSeparator;
    }

    /**
     * @param inputThousandSep the thousandSeparator to set
     */
    public static void setThousandSeparator(char inputThousandSep) {
        // Read on each BIGDECIMAL parse, so a change applies to values parsed after it.
        thousandSeparator = inputThousandSep;
    }

    /**
     * @return the decimalSeparator
     */
    public static char getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * @param decimalSeparator the decimalSeparator to set
     */
    public static void setDecimalSeparator(char decimalSeparator) {
        XSDHelper.decimalSeparator = decimalSeparator;
    }

    /**
     * Reuses the element at seq when the list is long enough; otherwise it creates one element of
     * datatype and appends it. It appends only one, so with size 1 and seq 3 the new element lands
     * at index 1.
     */
    private static Object getRepeatedListItem(Object parentObj, String datatype, int seq)
            throws NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, ClassNotFoundException,
            InstantiationException, IOException {
        Object listItemObj = null;
        int listSize = getListSize(parentObj);
        if (listSize > seq) {
            genLogger.debug("getting seq: " + seq);
            listItemObj = getListItem(parentObj, seq);
        } else {
            genLogger.debug("seq not yet found, we should create it");
            listItemObj = createSubObj(datatype);
            addToList(parentObj, listItemObj);
        }
        return listItemObj;
    }

}
