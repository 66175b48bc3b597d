/*
 * Estimates how many minutes of sun exposure fit under an erythemal dose limit. start first
 * back-solves total ozone from the measured UV index uv_smart, using the sun's elevation at a
 * fixed hour. It then steps forward minute by minute from the given time for up to 120 minutes. At
 * each step it models the UV index from SOLAR's elevation and the fitted ozone, and adds to
 * running erythemal and vitamin D doses. The result is twice the minute at which the erythemal
 * dose passes the limit chosen by typ, or 0 if the limit is not reached within 120 minutes.
 */
package base.sun.suncalsmart.calceryt;

import android.util.Log;

 public class CalSolar {

	public CalSolar() {
		
	}

     static public int start(int iyear , int imies, int iday, int hour, int minut, double rlon, double rlat, double uv_smart, int typ, int pogoda) {

		// Vitamin D calibration ratios (x1000): 13 solar zenith angle bins per ozone step
		double[] iratio = new double[]{
                2112,2055,2077,1997,2068,2058,1977,1886,1774,1549,1237,976,1033,
                2112,2055,2077,1997,2068,2012,1957,1850,1718,1491,1175,933,999,
                2112,2055,2077,1997,2058,2011,1920,1819,1678,1454,1157,912,977,
                2112,2055,2077,2069,2043,1983,1893,1773,1623,1396,1107,870,952,
                2112,2055,2060,2063,2019,1959,1865,1745,1587,1361,1082,853,926,
                2112,2095,2070,2036,1993,1922,1823,1709,1543,1325,1046,828,922,
                2091,2083,2054,2021,1967,1899,1786,1665,1494,1273,1021,804,897,
				2084,2077,2043,2005,1947,1864,1753,1624,1466,1253,986,781,892,
				2073,2065,2029,1987,1922,1836,1722,1595,1425,1217,959,766,876,
				2056,2043,2007,1958,1900,1813,1685,1559,1391,1177,926,749,865,
				2046,2024,1982,1941,1871,1784,1653,1522,1351,1144,910,737,837,
				2029,2015,1969,1919,1847,1753,1628,1504,1330,1128,884,718,818,
				2026,1994,1961,1897,1836,1736,1602,1471,1294,1094, 860,705,812,
				2017,1980,1919,1877,1801,1705,1567,1444,1272,1065, 837,688,797,
				1959,1956,1904,1861,1778,1671,1528,1398,1233,1023, 806,674,784,
				1958,1926,1893,1831,1765,1660,1520,1383,1211,1006, 797,661,769,
				1868,1877,1870,1792,1736,1616,1474,1353,1187, 982, 771,651,753,
				1950,1899,1850,1762,1714,1592,1444,1331,1165, 976, 774,655,737,
				1950,1983,1822,1752,1682,1568,1436,1294,1118, 915, 735,629,726,
				1950,1948,1817,1736,1667,1558,1388,1278,1094, 895, 712,610,692,
				1950,1865,1708,1688,1649,1545,1419,1241,1042, 888, 718,607,653,
				1950,1865,1784,1731,1624,1482,1342,1270,1035, 889, 743,630,683,
				1950,1865,1784,1712,1530,1391,1323,1171,1012, 842, 667,572,674,
				1950,1865,1784,1602,1566,1435,1280,1139, 976, 794, 652,553,639,
				1950,1865,1784,1555,1553,1438,1225,1059,9895, 744, 619,575,653,
				1950,1865,1784,1555,1506,1373,1213,1098, 963, 773, 633,568,645,
				1950,1865,1784,1555,1450,1363,1240,1125, 963, 773, 633,568,645,
				1950,1865,1784,1555,1504,1363,1240,1125, 963, 773, 633,568,645};


			
		// Indexed by pogoda, so only 0 to 4 are valid and any other value throws
		// ArrayIndexOutOfBoundsException.
		double [] cmf = new double[]{0.35, 0.5, 0.7, 0.8, 1.0};
		double d0_d,pi,rad,twopi,epsil,tau,S,F,G,H,JJ, hournoon, power;
        double tot_o3 = 0.0D;
		int out = 0;
		pi=3.141592653;
		twopi=2.*pi;
		rad=pi/180.;
		epsil = 0.17D;
		tau = 0.58D;
		S = 1.240D;
		F = 2.00D;
		G = 1.620D;
		H = 280.D;
		JJ = 1.40D;
		// The ozone fit always uses the elevation at this fixed hour, whatever hour and minut are
		// passed in.
		hournoon = 10.75D; //Solar noon hour
        int j, julianday;
        double dosemaxEryt = 300.0D;
        double dosemaxvitD = 200.0D;
        double  doseERYT = 0.D;
        double  doseVITD = 0.D;

        // A typ outside 0 to 5 keeps the default limit of 300.
        switch(typ) {
            case 0:
                dosemaxEryt = 200.D;
                break;
            case 1:
                dosemaxEryt = 250.D;
                break;
            case 2:
                dosemaxEryt = 300.D;
                break;
            case 3:
                dosemaxEryt = 400.D;
                break;
            case 4:
                dosemaxEryt = 600.D;
                break;
            case 5:
                dosemaxEryt = 1000.D;
                break;
        }
		SOLAR sol = new SOLAR();
		julianday=sol.julianday(iyear, imies, iday);

		/* Solar elevation */
		double el = sol.solar( iyear, julianday, hournoon, rad, rlat, rlon);
		double sza_noon=90.0D-el;

		// Sun-distance factor over the year: about 1.034 near day 1 and about 0.966 half a year
		// later.
		d0_d=1.+0.034*Math.cos(julianday*twopi/365.);
		double rmi0 = Math.cos(rad*sza_noon);
		// Blending with epsil keeps rmix at 0.17 or more, so raylen stays finite when the sun is
		// low.
		double rmix = rmi0*(1.0D-epsil)+epsil;
		double raylen = tau/rmix;
		double UVA=S*rmix*Math.exp(-raylen)*d0_d;
	/* Calculate ozone */
		double tot;
        double delta1 = 1000.;
        // Tries ozone values from 200 to 548. Modelled UVI falls as ozone rises, so the loop stops
        // at the first value where it drops below uv_smart. If that already happens at 200, tot_o3
        // is 200. If it never happens, tot_o3 stays 0. Dividing both sides by cmf[pogoda] does not
        // change the sign of the test.
        for (j=1;j<350;j++) {
			tot = 200.+(j-1);
			double X =  1000.D*(rmi0/tot);
			double UVI=UVA*( F*Math.pow(X,G) + H/tot + JJ);
            Log.d("CMF",String.valueOf(cmf[pogoda]));
            double delta = UVI/cmf[pogoda]- uv_smart/cmf[pogoda];
			if (delta1 > 0. && delta < 0.) {
                tot_o3 = tot;
                System.out.println(tot_o3);
				System.out.println(UVI);
				System.out.println(uv_smart);
				break;
			} else {
                delta1 = delta;
            }
		}


		
		/* Calculate ERYT and VITD */
        double UVI1 = 0.0D;
        // Clock time as fractional hours, so 13:30 gives 13.5.
        double time0 = hour + minut / 60.;
        int minute;
		int   iop=0;
        for (minute=0;minute<120;minute++) {
			
			double godz = time0 + minute/60.;

			
			/* Solar elevation */
			el = sol.solar( iyear, julianday, godz, rad, rlat, rlon);
			double sza=90.0-el;

			/* Calibration for VITD */
			// 5-degree zenith bins 1 to 13; a higher or lower sun takes the first or last bin.
			double ival_x = (sza - 27.5D) / 5.0D + 1.5D;
			int ival = Math.max(1, Math.min(13, (int)ival_x));
			// 10-unit ozone rows, 1-based. For example, tot_o3 250 gives row 2. Ozone outside the
			// table, or 0 when none was found, takes its first or last row.
			double jval_x = (tot_o3 - 245.D) / 10.0D + 1.5D;
			int jval = Math.max(1, Math.min(28, (int)jval_x));
            // Flat index into the 13-column table. For example, jval 2 and ival 1 give k 14, which
            // reads iratio[13] = 2112, so calib is 2.112.
            int k = (jval-1)*13+ival;
			double calib = iratio[k-1]/1000.0D;

			/* Calculate UVI */
			// Below the horizon rmi0 is taken as 0, as Math.pow of a negative X gives NaN. rmix then
			// stays at 0.17 or more, and power at about 3.4 or below, under its cap of 20.
			rmi0 = Math.max(0.0D, Math.cos(pi*sza/180.));
			rmix = rmi0*(1.0D-epsil)+epsil;
			power = tau/rmix;
			if (power > 20.0D) power = 20.0D;
			UVA = d0_d*S*rmix*Math.exp(-power);
			double X = 1000.D*(rmi0/tot_o3);
			double UVI = (Math.pow(X,G)*F + H/tot_o3 + JJ)*UVA*cmf[pogoda];

           // Trapezoid of this minute's and last minute's UVI, scaled by 1.5. On minute 0 UVI1 is
           // still 0, so with a steady UVI of 6 the first step adds 4.5 and every later step adds
           // 9.
           double delta_ERYT = 1.5*(UVI+UVI1)/2.;
			doseERYT = doseERYT + delta_ERYT;
        	// Vitamin D dose grows only until it first passes 200, when iop switches to 1 and
        	// freezes it.
        	if (iop==0) doseVITD=doseVITD+delta_ERYT*calib;
        	UVI1=UVI;
            
        	if (doseVITD>dosemaxvitD && iop == 0) {
        		iop = 1;
        	}
        	
        	// With typ 2 (limit 300) and a steady UVI of 6, the total after minute m is 4.5 + 9m.
        	// That first passes 300 at minute 33, so out is 66.
        	if (doseERYT > dosemaxEryt ) {
        		System.out.println(doseERYT);
                int duration_eryt = minute;
                out = 2*duration_eryt;
                break;
        	}
        	
		}
		
		return out;
    }

}
