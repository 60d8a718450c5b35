package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.XDMNode;

/**
 * A very simple cursor implementation that takes a nodestream (array of nodes).
 */
public final class XDMNodeStreamCursor extends XDMCursorProxyCursor
{
	/**
	 * The nodes in this stream
	 */
	private XDMNode []m_nodestream;
	/**
	 * m_index is 0-based; positions seen by callers are 1-based.
	 */
	private int m_index = 0;
	/**
	 * These flags hold -1 until computed, then 0 for false and 1 for true. They are cached because
	 * every check compares nodes pairwise.
	 */
	private int m_docOrdered = -1;
	private int m_orderedUnique = -1;
	
	/**
	 * Constructor
	 * @param nodestream Array of XDMNode objects to use as content; may be null or empty.
	 */
	public XDMNodeStreamCursor(XDMNode [] nodestream)
	{
		super(null);
		m_nodestream = nodestream;
		
		// Each node also acts as the cursor for its own position. For an empty stream the current
		// cursor stays null.
		if(m_nodestream != null && m_nodestream.length > 0)
			m_currentCursor = (XDMCursor) m_nodestream[0];
	}

	/**
	 * Is this cursor currently empty?
	 * @return true if this cursor has no content
	 */
	public boolean isEmpty()
	{
		return m_nodestream == null || m_nodestream.length == 0;
	}
	
	/**
	 * Returns true if the nodes are in document order.
	 */
	public boolean isDocOrdered()
	{
		if(m_docOrdered == -1)
		{
			if((m_nodestream == null) || (m_nodestream.length < 2)) 
				m_docOrdered = 1;
			else
			{
				m_docOrdered = 1;
				
				XDMNode prev = m_nodestream[0];
				
				for(int i = 1; i < m_nodestream.length; i++)
				{
					XDMNode next = m_nodestream[i];
					int rel = prev.relativeDocOrder(next);
					// A positive result means prev comes after next, so the stream is not in
					// document order.
					if(rel > 0)
					{
						m_docOrdered = 0;
						break;
					}
					else if(rel == 0)
					{
						// Zero means the same node appears twice. Only non-uniqueness is recorded
						// here; uniqueness itself is left to isUniqueNodes.
						m_orderedUnique = 0;
					}
					
					prev = next;
				}
				
			}
		}
		
		return m_docOrdered > 0 ? true : false;
	}
	
	public int getCurrentPos()
	{
		return m_index + 1;
	}
	
	public boolean setCurrentPos(int pos)
	{
		// An out-of-range pos returns false and leaves the current position unchanged.
		if(!isEmpty() && pos >= 1 && pos <= m_nodestream.length)
		{
			m_index = pos - 1;
			m_currentCursor = (XDMCursor) m_nodestream[m_index];
			return true;
		}
		
		return false; 
	}
	
	public XDMCursor newContext(XDMCursor env, Object focus, boolean singleOrNull)
	{
		// env and focus are not used; the result is a fresh cursor on the first node.
		try {
			return this.cloneWithReset();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
	
	public void resetIteration()
	{
		if(!isEmpty()) {
			XDMNode[] array = m_nodestream;
			m_index = 0;
			m_currentCursor = (XDMCursor) array[0];
		}
	}
	
	public boolean nextNode()
	{
		int ni = m_index + 1;
		// Past the last node this returns false and stays on the last node.
		if(m_nodestream != null && ni < m_nodestream.length)
		{
			XDMNode[] array = m_nodestream;
			m_index = ni;
			m_currentCursor = (XDMCursor) array[ni];
			return true;
		}

		return false;
	}

	public int getLength()
	{
		return m_nodestream == null ? 0 : m_nodestream.length;
	}
	
	public boolean isUniqueNodes()
	{
		if((m_nodestream == null) || (m_nodestream.length < 2)) {
			return true;
		}
		else
		{
			if(m_orderedUnique < 0)
			{
				m_orderedUnique = 1;
				// Uniqueness is only accepted for strictly ascending or strictly descending
				// streams, judged from the first pair. A stream such as A, C, B reports false even
				// without duplicates.
				XDMNode nextNode = m_nodestream[1];
				int rel = m_nodestream[0].relativeDocOrder(nextNode);
				if(rel == 0)
				{
					m_orderedUnique = 0;
				}
				
				if(rel > 0) {
					m_docOrdered = 0;
					
					for(int i = 2; i < m_nodestream.length; i++)
					{
						XDMNode curNode = m_nodestream[i];
						
						// In a reverse-ordered stream each node must come BEFORE
						// the last one; otherwise uniqueness is not assured
						if(curNode.relativeDocOrder(nextNode) >= 0)
						{
							m_orderedUnique = 0;
							break;
						}
						
						nextNode = curNode;
					}
				}
				else
				{
					for (int i = 2; i < m_nodestream.length; i++) {
						XDMNode curNode = m_nodestream[i];
						
						// Compare the next node to the last one and if it is not AFTER
						// the last then uniqueness is not assured
						int next_rel = curNode.relativeDocOrder(nextNode);
						if(next_rel <= 0)
						{
							if(next_rel < 0) {
								m_docOrdered = 0;
							}
							
							m_orderedUnique = 0;
							break;
						}
						
						nextNode = curNode;
					}					
				}
			}
			
			if(m_orderedUnique > 0) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	public XDMCursor cloneWithReset() throws CloneNotSupportedException
	{
		// Shares the same node array; the order flags start over as unknown.
		return new XDMNodeStreamCursor(m_nodestream);
	}

	public Object clone()
	{
		XDMNodeStreamCursor cursor = new XDMNodeStreamCursor(m_nodestream);
		
		cursor.m_index = m_index;
		cursor.m_currentCursor = m_currentCursor;
		// Copying the cached flags avoids repeating the pairwise scans.
		cursor.m_docOrdered = m_docOrdered;
		cursor.m_orderedUnique = m_orderedUnique;
		
		return cursor;
	}
}
