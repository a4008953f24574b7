/*
 * Loads every MMFF94 parameter table once into a single shared instance, when the class is
 * initialised. All tables are read in a fixed sequence from one XMLParser over a bundled XML
 * resource. Each extra stretch-bend, bond and angle table is attached to its base table. The extra
 * torsion table is built from the atom type properties rather than from the parser. The van der
 * Waals and charge parameters are read into static state of their own classes rather than kept
 * here.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.AtomTypeProperties;
import beldetia.marvin.modelling.mm.mmff94.extra.ExtraAngleHashMap;
import beldetia.marvin.modelling.mm.mmff94.extra.ExtraBondHashMap;
import beldetia.marvin.modelling.mm.mmff94.extra.ExtraStretchBendHashMap;
import beldetia.marvin.modelling.mm.mmff94.extra.ExtraTorsionHashMap;

import java.io.InputStream;

public class Parameters {
    
    private FFAtomTypeArray atomTypeArray;
    private AngleHashMap angleHashMap;
    private BondHashMap bondHashMap;
    private StretchBendHashMap stretchBendHashMap;
    private TorsionHashMap torsionHashMap;
    private OutOfPlaneHashMap outOfPlaneHashMap;
    private AtomTypeProperties atomTypeProp;
    
    private ExtraStretchBendHashMap extraStretchBendHashMap;
    private ExtraBondHashMap extraBondHashMap;
    private ExtraAngleHashMap extraAngleHashMap;
    private ExtraTorsionHashMap extraTorsionHashMap;
    
    /**
     * Built eagerly, so a parse failure surfaces when this class is first touched, and every
     * caller gets the same instance.
     */
    private static final Parameters MMFF94_PARAMETERS = new Parameters();
    
    public static Parameters getMMFFParameters() {
        return MMFF94_PARAMETERS;
    }
    
    /** 
     * Creates instance of the Parameters class.
     * Reads the parameters from the xml file.
     */
    private Parameters() {
        try {
            // The resource name is resolved relative to this class's package.
            InputStream is = this.getClass().getResourceAsStream("MMFF94_parameters.xml");
            XMLParser parser = new XMLParser(is);
            
            this.atomTypeArray = new FFAtomTypeArray(parser);
            
            this.angleHashMap = new AngleHashMap();
            this.angleHashMap.xmlImport(parser);
            
            this.bondHashMap = new BondHashMap();
            this.bondHashMap.xmlImport(parser);
            
            this.stretchBendHashMap = new StretchBendHashMap();
            this.stretchBendHashMap.xmlImport(parser);
                     
            this.torsionHashMap = new TorsionHashMap();
            this.torsionHashMap.xmlImport(parser);
            
            this.outOfPlaneHashMap = new OutOfPlaneHashMap();
            this.outOfPlaneHashMap.xmlImport(parser);
            
            // Must be read before the extra torsion table, whose constructor takes these
            // properties.
            this.atomTypeProp = new AtomTypeProperties(parser);
            
            this.extraStretchBendHashMap = new ExtraStretchBendHashMap();
            this.extraStretchBendHashMap.xmlImport(parser);
            // Each extra table is attached to its base table only after the extra table has been
            // filled from the parser.
            this.stretchBendHashMap.setExtraHashMap(this.extraStretchBendHashMap); 
            
            this.extraBondHashMap = new ExtraBondHashMap();
            this.extraBondHashMap.xmlImport(parser);
            this.bondHashMap.setExtraHashMap(this.extraBondHashMap);
            
            this.extraAngleHashMap = new ExtraAngleHashMap();
            this.extraAngleHashMap.xmlImport(parser);
            this.angleHashMap.setExtraHashMap(this.extraAngleHashMap);

            // Takes no input from the parser, unlike the other tables, so it does not take part in
            // the parser's reading sequence.
            this.extraTorsionHashMap = new ExtraTorsionHashMap(this.atomTypeProp);
            this.torsionHashMap.setExtraHashMap(this.extraTorsionHashMap);
            
            //read van der Waals parameters
            VanDerWaals.readParameters(parser);
            
            //read charges parameters
            Charges.readParameters(parser);
            
        } catch (MMFF94Exception e) {
            // An MMFF94Exception is only printed. Fields after the failing step keep their default
            // of null, so the getters can return null.
            e.printStackTrace();
        }
    }
    
    public FFAtomTypeArray getFFAtomTypeArray() {
        return this.atomTypeArray;
    }
    
    public AngleHashMap getAngleHashMap() {
        return this.angleHashMap;
    }

    public BondHashMap getBondHashMap() {
        return this.bondHashMap;
    }
    
    public StretchBendHashMap getStretchBendHashMap() {
        return this.stretchBendHashMap;
    }
    
    public TorsionHashMap getTorsionHashMap() {
        return this.torsionHashMap;
    }
    
    public OutOfPlaneHashMap getOutOfPlanHashMap() {
        return this.outOfPlaneHashMap;
    }
    
    public AtomTypeProperties getAtomTypeProp() {
        return this.atomTypeProp;
    }

    public ExtraAngleHashMap getExtraAngleHashMap() {
        return this.extraAngleHashMap;
    }

    public ExtraBondHashMap getExtraBondHashMap() {
        return this.extraBondHashMap;
    }

    public ExtraStretchBendHashMap getExtraStretchBendHashMap() {
        return this.extraStretchBendHashMap;
    }

    public ExtraTorsionHashMap getExtraTorsionHashMap() {
        return this.extraTorsionHashMap;
    }
}
