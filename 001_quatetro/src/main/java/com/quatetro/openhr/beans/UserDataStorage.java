package com.quatetro.openhr.beans;

import com.quatetro.datasource.DataNodeAdapter;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.DataNodeEvent;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

/**
 * Ecouteur sur la datasource pour stocker les noeuds
 */
class UserDataStorage extends DataNodeAdapter
{
    /**
     * Stored position of one node: its name, its current user data (nulign) and its current
     * record.
     */
    static class NodePosition
    {
        //nom du noeud stocke
        public String nodeName;
        //userdata courrant du noeud
        public int currentUserData;
        //record courrant
        public int currentRecord;

        NodePosition(String nodeName,int currentUserData, int currentRecord)
        {
            this.nodeName = nodeName;
            this.currentUserData = currentUserData;
            this.currentRecord = currentRecord;
        }
    }

    public NodePosition[] nodePositions;

    //Obtenir la position d'un noeud (son nulign et le record actif)
    //si le noeud n'est pas stocke generer une exception a catcher
    public int[] getNodePosition(String nodeName) throws TException
    {
        int[] positions = new int[2];
        boolean found = false;
	    for (int i =0; i< nodePositions.length; i++)
        {
            if (nodePositions[i].nodeName.equals(nodeName))
            {
                positions[0] = nodePositions[i].currentUserData;
                positions[1] = nodePositions[i].currentRecord;
                found = true;
                break;
            }
        }
        if (!found) throw new TException("the node " + nodeName + " has not been stored");

        return positions;
    }

	@Override
	public void onCursorChangeUserData(DataNodeEvent evt)
	{
        String nodeName = evt.getDataNode().getName();
        // The variant holds an int array whose second element is the new user data.
        int[] userData = (int[])evt.getVariant().getObject();
        int newUserData = userData[1];
        OPHRCLogger.datasourceDesc.info("1069",new String[]{nodeName,TString.toString(newUserData)});
        // Every stored entry with this node name is updated, not only the first one.
        for (int i =0; i< nodePositions.length; i++)
        {
            if (nodePositions[i].nodeName.equals(nodeName)  )
            {
                nodePositions[i].currentUserData = newUserData;
            }
        }
	}
}
