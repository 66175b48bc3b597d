/*
 * Supplies the day of year and the solar elevation used by CalSolar. julianday adds the day of the
 * month to the days before that month, switching to a leap table for years divisible by 4. solar
 * turns year, day and hour into days from an epoch, then derives the sun's ecliptic longitude,
 * right ascension, declination and local sidereal time. It returns the elevation in degrees with a
 * refraction correction, and overwrites the pi and twopi fields on each call.
 */
package base.sun.suncalsmart.calceryt;

 class SOLAR {
	 double pi = 3.141592653;
	 double twopi = 2.*pi;
	 double EPSIL = 0.17D;
	 double tau = 0.58D;
	 double S = 1.240D;
	 double F = 2.00D;
	 double G = 1.620D;
	 double H = 280.D;
	 double JJ = 1.40D;

	SOLAR() {

	}

    int julianday(int iroczek, int imies, int iday) {

			int itest;
            int[] lisday = new int[]{0,31,60,91,121,152,182,213,244,274,305,335};
            int[] lisday1 = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            // Year mod 4 alone decides the leap year, so 1900 and 2100 also count as leap. For
            // example, March 1 gives 61 in 2024 and 60 in 2023.
            itest = iroczek-4*(iroczek/4);
            // imies must be 1 to 12, or the table lookup throws.
            int julian = lisday1[imies-1]+iday;
            if (itest == 0) julian = lisday[imies - 1] + iday;

		return julian;
	}

    double solar(int iyear, int iday, double hournoon, double rad, double rlat, double rlon) {

		pi=4.*Math.atan(1.0);
		twopi=2.*pi;
		double d=pi/180.;
		double delta = iyear - 1949D;
		double leap = Math.floor(delta/4.D);
		// Counts days from epoch 51545. The hour is added as a fraction of a day, and the leap
		// days since 1949 are floor(delta/4).
		double time=32916.5D+365.D*delta+leap+iday+hournoon/24.0D-51545.D;
		double mnlong=(280.46D+0.9856474D*time) % 360.0D;
		if (mnlong <= 0.D) mnlong=mnlong+360.D;
		double mnanom=(357.528D+0.9856003D*time) % 360.0D;
		if (mnanom < 0.D) mnanom=mnanom+360.0D;
		mnanom=mnanom*d;
		double eclong=(mnlong+1.915D*Math.sin(mnanom)+0.02D*Math.sin(2.*mnanom)) % 360.D;
		if (eclong < 0.D) eclong=eclong+360.0D;
		double oblqec=23.429D-0.00000040D*time;
		eclong=eclong*d;
		oblqec=oblqec*d;
		double num=Math.cos(oblqec)*Math.sin(eclong);
		double den=Math.cos(eclong);
		// atan only covers -π/2 to π/2, so the next two checks move ra into the right quadrant
		// within 0 to 2π.
		double ra=Math.atan(num/den);
		if (den < 0.0D) ra=ra+pi;
		if (num < 0.0D) ra=ra+twopi;
		double dec=Math.asin(Math.sin(oblqec)*Math.sin(eclong));
		double gmst=6.697375D+0.0657098242*time+hournoon;
		gmst=gmst % 24.0D;
		if (gmst < 0.D) gmst=gmst+24.D;
		// Longitude shifts sidereal time at 15 degrees per hour.
		double lmst=gmst+rlon/15.D;
		lmst=lmst % 24.D;
		if (lmst < 0.0D) lmst=lmst+24.D;
		lmst=lmst*15.0D*d;
		// Hour angle is wrapped into -π to π before it is used in the elevation formula.
		double ha=lmst-ra;
		if ( ha  < -pi) {
			ha=ha+twopi;
		} else if ( ha > pi) {
			ha=ha-twopi;
		}

		/* solar elevation */
		double el=Math.asin(Math.sin(dec)*Math.sin(rlat*d)+
		Math.cos(dec)*Math.cos(rlat*d)*Math.cos(ha));
		el=el/d;
		double refrac;
		/* Approximate atmospheric refraction */
		if ( el >= -0.56D) {
			// At el 0 this gives about 0.560 degrees, matching the flat 0.56 used below -0.56.
			refrac =(3.51561D*(0.1594D+0.0196D*el+2.0E-05D*Math.pow(el, 2.D))/(1.+0.505D*el+0.0845D*Math.pow(el, 2.D)));
		} else {
			refrac =0.56D;
		}
		el=el+refrac;

		return el;
	}
}
