/*
 * Builds the fertilizer-plan markup from backend.plan: inorganic items grouped by split
 * application, then organic items. buildFertTableScript renders its markup through backend.lang
 * and wraps it in a jQuery call that fills #NMfertTable. buildSplitsHtml returns the same data as
 * unrendered header and value rows.
 */
package app.lanterex;

import obbemex.backend.Backend;
import obbemex.backend.Split;
import obbemex.util.HtmlView;

import org.apache.commons.lang.StringEscapeUtils;

public final class FertTableView extends HtmlView
{
	public FertTableView(Backend backend)
	{
		super(backend);
	}

	@Override
	public final String buildFertTableScript()
	{
		String main="";
		int inorganicItems=0;
		
		// The total only decides whether the inorganic heading is written; a split with no items
		// adds zero.
		for(Split part:backend.plan.splits)
			inorganicItems+=part.getItems().length; 
		
		if(inorganicItems!=0)
		{
			main+= heading("mk:[inorg] - [NM]");
			  
			// Only splits 0 to 3 are read, and empty ones are skipped, so each shown application
			// keeps its number k+1.
			for(int k=0;k<4;k++)
			if(backend.plan.splits[k].getItems().length!=0)
			{
					main+= section(appHeading("mk:[nth"+(k+1)+"] [app]",backend.plan.splits[k].days+"","mk:[iif:[str_prop:crop_est]:[x:transplanted]:[DAT]:[DAS]]"),
						 	fertTable(backend.plan.splits[k].getItems(),"#t1dd1","#t1sp5",(k+1)+"","#t1a1"));
			}
		}
		
		if(backend.plan.getOrganic().length!=0)
		{
			main+= heading("mk:[org] - [NM]");
						// The organicUnit option picks the unit label key for the organic table.
						main += unitTable("",backend.isOn("organicUnit")?"NoBagOrg":"NoBag","kg/ha",fertTable(backend.plan.getOrganic(),"#t1dd2","","","#t1a2"));
		}
 
		// Escaping keeps quotes and line breaks in the rendered markup from ending the
		// single-quoted JavaScript literal.
		return "$('#NMfertTable').html('"+StringEscapeUtils.escapeJavaScript(backend.lang.render(main))+"');";
	}

	@Override
	public final String buildSplitsHtml()
	{
		String c="";

		if(backend.getInt("currentNM_splits")!=0)
		{
			for(int i=0;i<backend.plan.splits.length;i++)
				if(backend.plan.splits[i].getItems().length!=0)
				{
					// Only the first non-empty split's row carries the inorganic group label. Later rows pass null.
					c+= headerRow(c.isEmpty()?"mk:[inorg] - [NM]":null,
						"mk:<strong>[nth"+(i+1)+"] [app]</strong>",
						"x:"+ backend.plan.splits[i].days,
						"mk:<strong>[mk:[iif:[str_prop:crop_est]:[x:transplanted]:[DAT]:[DAS]]]</strong>")+
						valueRow("NoBag","kg/ha",valueCells(backend.plan.getSplits()[i].getItems(),false,true));
				}
		}

		if(backend.plan.organic.length!=0)
		{
			{
				c+= headerRow("mk:[org] - [NM]",null,null,null);
			
				c+= valueRow(backend.isOn("organicUnit")?"NoBagOrg":"NoBag","kg/ha",
						valueCells(backend.plan.getOrganic(),false,true));
			}
		}
	
				return c;
	}

}
