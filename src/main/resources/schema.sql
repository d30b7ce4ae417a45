-- PostgreSQL 15 schema for the tables, columns and functions used by the DAOs' SQL.
-- Reloadable: every object is dropped first. No foreign keys (the DAOs write children on other
-- connections and delete parents first).
SET client_encoding = 'UTF8';

DROP FUNCTION IF EXISTS gettownname(text);
DROP FUNCTION IF EXISTS getsandrelabel(text, integer);
DROP FUNCTION IF EXISTS f_par_calc_ecremage(bigint, bigint, bigint, bigint, bigint, float8, float8, float8);
DROP FUNCTION IF EXISTS f_calc_volume_repartition(bigint);

DROP TABLE IF EXISTS
    cms_envois, intervenants_codifications, agri_cultures_ventilations, agri_matrice_ref, inst_localisations,
    parametres, utilisateurs, utilisateurs_stations, contacts,
    cms_messages, cms_abonnes, cms_traduction,
    communes, communes_cp, sandre_codes,
    intervenants, lien_piezo_intervenants, lien_pluvio_intervenants, lien_qualito_intervenants,
    lien_hydro_intervenants, lien_installations_intervenants, intervenants_liste_piezo, intervenants_liste_qualito,
    campagnes,
    agri_pars, agri_pars_enquetes, agri_pars_scenarios, agri_par_scenarios_regles, agri_regles_scenarios,
    evenements_agri_pars, agri_secteurs_secheresse_restrictions,
    agri_enquetes, agri_declarations, agri_declarations_pt_prel, agri_declarations_intervenants_maj,
    agri_declarations_intervenants_installations_maj, agri_exploitations, agri_prel, agri_prel_reservoirs,
    agri_prel_usages_previ,
    agri_cultures_rpg, agri_lien_cultures_rpg, agri_rpg_explorer,
    aep_installations, aep_uge, aep_uge_restrictions, aep_captages_points,
    aep_udi_communes, aep_udi_compteurs, aep_udi_reseaux,
    inst_step_points_suivi, inst_step_points_rejets, inst_equipements_electro,
    mat_batteries_situations, mat_batteries, mat_batteries_types, mat_centrales, mat_centrales_types,
    mat_capteurs, mat_capteurs_types, mat_telecom, mat_telecom_types, mat_sim, mat_sim_types,
    mat_divers, mat_divers_types, mat_equipements, mat_equipements_types,
    jobs, jobs_execution, jobs_execution_files, jobs_journal,
    piezometres, qualitometres, lien_piezo_reseaux,
    ades_journalisation, ades_journalisation_qualite, ades_historique, ades_historique_qualite,
    stations_hydro, hydroportail_journalisation, hydroportail_historique,
    chroniques, chroniques_brutes, chroniques_brutes_suppr, chroniques_hydro, chroniques_hydro_suppr,
    chroniques_pluvio, chroniques_pluvio_suppr,
    prelevements, qualitometres_points_operations, chroniques_analyses,
    hydro_echelles, iaeau_apprentissage
    CASCADE;


-- Administration: key/value settings (SieauParameters, the *isActive switches, SMS/mail settings).
CREATE TABLE parametres (
    identifiant text NOT NULL,
    module text,
    valeur text
);

-- Users, their stations and contacts (none may have id/cmsid/message/archive/date* columns: the CMS query selects them unqualified).
CREATE TABLE utilisateurs (
    login text NOT NULL,
    admin text,
    codeintervenant float8,
    codecontact integer
);

CREATE TABLE utilisateurs_stations (
    login text NOT NULL,
    identifiant text,
    typestation text
);

CREATE TABLE contacts (
    codecontact integer NOT NULL,
    nom text,
    commentaire text,
    raisonsocial text,
    titre text,
    adresse text,
    codepostal text,
    codecommune text,
    email text,
    telephone text,
    fax text,
    telportable text,
    jobexecutionid bigint,
    loginmaj text,
    complementadresse text,
    datemaj timestamp
);

-- CMS: messages, followers and translation links (cms_traduction is read positionally by select *).
CREATE TABLE cms_messages (
    id bigint NOT NULL,
    cmsid bigint NOT NULL,
    message text,
    archive boolean,
    auteur text,
    datemessage timestamp,
    datearchive timestamp
);

CREATE TABLE cms_abonnes (
    id bigint NOT NULL,
    cmsid bigint NOT NULL,
    login text,
    dateabonnement timestamp
);

CREATE TABLE cms_traduction (
    idcms integer NOT NULL,
    idcmstraduit integer NOT NULL,
    codelangue integer NOT NULL
);

-- Territory: towns, their postal codes, and SANDRE code lists (labels by list name and code).
CREATE TABLE communes (
    codecommune text NOT NULL,
    nom text,
    secteurclimatique integer
);

CREATE TABLE communes_cp (
    codecommune text NOT NULL,
    codepostal text
);

CREATE TABLE sandre_codes (
    champ text NOT NULL,
    code integer NOT NULL,
    nom text
);

-- Contributors (intervenants), their station links and lists, and campaigns referring to them.
CREATE TABLE intervenants (
    codeintervenant integer NOT NULL,
    nom text,
    siret text,
    codesandre text,
    datecreation timestamp,
    statut text,
    datemiseajour timestamp,
    auteur text,
    mnemonique text,
    boitelettre text,
    complementadresse text,
    rue text,
    lieudit text,
    ville text,
    departement text,
    commentaires text,
    domaines integer,
    email text,
    telephone text,
    telephone2 text,
    fax text,
    portable text,
    codecommune text,
    codecedex float8,
    referencesautres text,
    datedebutactivite timestamp,
    datefinactivite timestamp,
    representantlegal bigint,
    refusnewsletterdate timestamp,
    refusnewsletterlogin text,
    identifiantinterne text,
    cedex text,
    typestructure bigint,
    codepostal text,
    jobexecutionid bigint,
    loginmaj text,
    datemaj timestamp,
    codepays text,
    x float8,
    y float8,
    typeprojection bigint,
    horairespublic text,
    horaires text,
    communedeleguee text,
    codepostaldeleguee text,
    codegestionnaire integer
);

CREATE TABLE lien_piezo_intervenants (
    codepiezometre integer,
    codeintervenant integer
);

CREATE TABLE lien_pluvio_intervenants (
    codepluviometre integer,
    codeintervenant integer
);

CREATE TABLE lien_qualito_intervenants (
    codequalitometre integer,
    codeintervenant integer
);

CREATE TABLE lien_hydro_intervenants (
    codestation integer,
    codeintervenant integer
);

CREATE TABLE lien_installations_intervenants (
    codeinstallation bigint,
    codeintervenant integer
);

CREATE TABLE intervenants_liste_piezo (
    codeintervenant integer
);

CREATE TABLE intervenants_liste_qualito (
    codeintervenant integer
);

-- campagnes' contributor columns are text: the DAO binds the code as a String there.
CREATE TABLE campagnes (
    codecampagne integer NOT NULL,
    codeintervenant text,
    codeprestataire text,
    codepreleveur text,
    codepayeur text
);

-- Agri PAR: plans, survey links, scenarios, rule links, rules catalogue (with built-in rules), event journal, drought-sector restrictions.
CREATE TABLE agri_pars (
    id bigserial PRIMARY KEY,
    nom text,
    annee integer NOT NULL,
    codestatut integer,
    description text,
    datemaj timestamp,
    loginmaj text,
    retenues boolean NOT NULL,
    periode integer NOT NULL,
    organisme bigint,
    declarationscompletes boolean
);

CREATE TABLE agri_pars_enquetes (
    idpar bigint NOT NULL,
    idenquete bigint NOT NULL
);

CREATE TABLE agri_pars_scenarios (
    id bigserial PRIMARY KEY,
    idpar bigint NOT NULL,
    codeuge bigint NOT NULL,
    nom text NOT NULL,
    description text,
    codestatut integer,
    datemaj timestamp,
    loginmaj text
);

CREATE TABLE agri_par_scenarios_regles (
    idscenario bigint,
    idregle bigint,
    active boolean,
    parametres text
);

CREATE TABLE agri_regles_scenarios (
    id bigserial PRIMARY KEY,
    typeregle text NOT NULL,
    libelle text NOT NULL,
    cause text,
    consequences text,
    description text,
    parametres text,
    datemaj timestamp,
    loginmaj text
);

-- Built-in skimming rules, handled by AnormPARDao.getDatasScenario itself.
INSERT INTO agri_regles_scenarios (id, typeregle, libelle, description) VALUES
    (-1, 'ecremage', 'Fermeture des prélèvements', 'Volumes à 0 pour une exploitation fermée'),
    (-2, 'ecremage', 'Dépassement besoin culture', 'Volume total plafonné au besoin de la culture'),
    (-3, 'ecremage', 'Dépassement besoin culture basses eaux', 'Volume basses eaux plafonné au besoin de la culture'),
    (-4, 'ecremage', 'Dépassement besoin culture hors basses eaux', 'Volume hors basses eaux plafonné au besoin de la culture');

-- Read positionally by select * (PAREvent.parser): keep this column order.
CREATE TABLE evenements_agri_pars (
    idpar bigint NOT NULL,
    numero bigint,
    dateevenement timestamp,
    commentaires text,
    type text,
    typeassocie text,
    idassocie bigint,
    datecloture timestamp,
    datemaj timestamp,
    loginmaj text,
    jobexecutionid bigint
);

CREATE TABLE agri_secteurs_secheresse_restrictions (
    codesecteur bigint NOT NULL,
    idrestriction bigint,
    commentaire text,
    datemaj timestamp,
    loginmaj text,
    typeressource integer,
    frequencedesaisie integer,
    jourdesaisie integer
);

-- Agri surveys, declarations, exploitations, withdrawal points and forecast usages read by the PAR volume queries.
CREATE TABLE agri_enquetes (
    id bigint NOT NULL
);

CREATE TABLE agri_declarations (
    enqueteid bigint,
    codeexploitation bigint,
    derniereetape integer,
    codeintervenant bigint
);

CREATE TABLE agri_declarations_pt_prel (
    enqueteid bigint,
    codeinstallation bigint
);

CREATE TABLE agri_declarations_intervenants_maj (
    codeintervenant bigint
);

CREATE TABLE agri_declarations_intervenants_installations_maj (
    codeintervenant bigint
);

CREATE TABLE agri_exploitations (
    codeexploitation bigint NOT NULL,
    statut text,
    codegestionnaire bigint
);

CREATE TABLE agri_prel (
    codeinstallation bigint NOT NULL,
    typeprelevement integer
);

CREATE TABLE agri_prel_reservoirs (
    idreservoir bigint,
    codeinstallation bigint,
    capacite float8
);

CREATE TABLE agri_prel_usages_previ (
    idusageprevi bigint NOT NULL,
    enqueteid bigint NOT NULL,
    idexploitation bigint NOT NULL,
    codeinstallation bigint NOT NULL,
    idusage bigint,
    idculture bigint,
    modeirrigation bigint,
    surface float8,
    volumedemandeannuel float8,
    volumeetiage float8,
    anneeencours boolean
);

-- Crops: RPG crop codes, their links to crops, and the RPG explorer (upsert key as UNIQUE).
CREATE TABLE agri_cultures_rpg (
    code text NOT NULL,
    nom text
);

CREATE TABLE agri_lien_cultures_rpg (
    code_rpg text NOT NULL,
    idculture bigint
);

CREATE TABLE agri_rpg_explorer (
    id_rpg_explorer bigint NOT NULL,
    annee integer NOT NULL,
    departement text NOT NULL,
    code_rpg text NOT NULL,
    type_succession integer NOT NULL,
    surface float8 NOT NULL,
    datemaj timestamp,
    loginmaj text,
    id_parcelle_rpg bigint,
    UNIQUE (id_rpg_explorer, annee, departement, code_rpg, type_succession)
);

-- Installations and management units (UGE) with their restrictions, catchment points.
CREATE TABLE aep_installations (
    codeinstallation bigint NOT NULL,
    identifiant text,
    nom text,
    codecommune text,
    codeuge bigint,
    codesousuge bigint
);

CREATE TABLE aep_uge (
    codeuge bigint NOT NULL,
    identifiant text NOT NULL,
    nom text,
    descriptif text,
    codemaitreouvrage bigint,
    codeexploitant bigint,
    parent bigint,
    datedebutetiage timestamp,
    datefinetiage timestamp,
    ventilationannuelle boolean,
    ventilationmensuelle boolean,
    ventilationetiage boolean,
    ventilationhorsetiage boolean,
    x float8,
    y float8
);

CREATE TABLE aep_uge_restrictions (
    codeuge bigint NOT NULL,
    idrestriction bigint,
    commentaire text,
    datemaj timestamp,
    loginmaj text,
    typeressource integer,
    frequencedesaisie integer,
    jourdesaisie integer
);

CREATE TABLE aep_captages_points (
    maitreouvrage integer
);

-- Distribution units (UDI): towns, counters, networks (positional select * / INSERT without column list: exact columns and order).
CREATE TABLE aep_udi_communes (
    codeinstallation bigint NOT NULL,
    codecommune text,
    membre boolean,
    population integer
);

CREATE TABLE aep_udi_compteurs (
    codeinstallation bigint NOT NULL,
    annee integer,
    codeproducteur bigint,
    codereleve text,
    resultat float8,
    commentairereleves text,
    job_execution_id bigint,
    datemaj timestamp,
    login text
);

CREATE TABLE aep_udi_reseaux (
    id bigint,
    codeinstallation bigint,
    codereseau bigint
);

-- Installation links: STEP follow and discharge points (positional select *), electromechanical groups.
CREATE TABLE inst_step_points_suivi (
    codeinstallation bigint NOT NULL,
    codesandre bigint,
    codeinterne text,
    commentaire text,
    x float8,
    y float8,
    typeprojection float8
);

CREATE TABLE inst_step_points_rejets (
    codeinstallation bigint NOT NULL,
    codepoint bigint,
    idpoint text,
    nommilieu text,
    commentaires text,
    x float8,
    y float8,
    typeprojection float8,
    rejetplus1500m boolean,
    nomzonesensible text,
    sensibiliteazote boolean,
    datearretesensibiliteazote timestamp,
    sensibilitephosphore boolean,
    datearretesensibilitephosphore timestamp,
    typemilieu bigint
);

CREATE TABLE inst_equipements_electro (
    codeinstallation bigint NOT NULL,
    numgroupe integer,
    nomgroupe text,
    debitnominal float8,
    hmt float8,
    nbpompes integer,
    antibelier boolean
);

-- Equipment: battery situations, and each equipment family with its types (supplier/maker/manager codes).
CREATE TABLE mat_batteries_situations (
    idbatteriesituation integer NOT NULL,
    codesite integer,
    typesite integer,
    libellesite text,
    idbatterie integer NOT NULL,
    codeetat integer,
    commentaire text,
    datesituation timestamp,
    datefinsituation timestamp,
    daterenouvellementprevue timestamp,
    codecampagne integer,
    codeevenement integer,
    codegestionnaire integer,
    loginmaj text,
    datemaj timestamp
);

CREATE TABLE mat_batteries (
    idbatterie integer NOT NULL,
    typebatterie integer,
    duree integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_batteries_types (
    typebatterie integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_centrales (
    idcentrale integer NOT NULL,
    typecentrale integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_centrales_types (
    typecentrale integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_capteurs (
    idcapteur integer NOT NULL,
    typecapteur integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_capteurs_types (
    typecapteur integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_telecom (
    idtelecom integer NOT NULL,
    typetelecom integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_telecom_types (
    typetelecom integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_sim (
    idsim integer NOT NULL,
    typesim integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_sim_types (
    typesim integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_divers (
    id integer NOT NULL,
    typedivers integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_divers_types (
    typedivers integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

CREATE TABLE mat_equipements (
    idequipement integer NOT NULL,
    typeequipement integer,
    idalimentation integer,
    codefournisseur integer,
    codefabricant integer,
    codegestionnaire integer
);

CREATE TABLE mat_equipements_types (
    typeequipement integer NOT NULL,
    codefournisseur integer,
    codefabricant integer
);

-- Jobs: definitions (id first, read back by executeInsert), executions, their files and logs.
CREATE TABLE jobs (
    id bigserial PRIMARY KEY,
    nom text,
    description text,
    planification text,
    login text,
    parametres text,
    job_type text,
    datemaj timestamp,
    jobnextid bigint,
    codegestionnaires text
);

CREATE TABLE jobs_execution (
    id bigserial PRIMARY KEY,
    job_id bigint
);

CREATE TABLE jobs_execution_files (
    jobid bigint
);

CREATE TABLE jobs_journal (
    job_execution_id bigint NOT NULL,
    execution_timestamp timestamp,
    commentaire text NOT NULL,
    valeur text,
    station text,
    nomfichier text
);

-- Stations: piezometers, quality stations, piezometer network links.
CREATE TABLE piezometres (
    codepiezometre integer NOT NULL,
    codebss text,
    nom text,
    designation text,
    codecommune text
);

CREATE TABLE qualitometres (
    codequalitometre integer NOT NULL,
    codebss text
);

CREATE TABLE lien_piezo_reseaux (
    codepiezometre integer NOT NULL,
    codereseau integer,
    datedebut timestamp
);

-- QESOUT (ADES) export: pending journals and send histories, piezometry and quality variants (num: integer, read as Double).
CREATE TABLE ades_journalisation (
    typemaj text,
    typetrame text,
    identifiant text NOT NULL,
    trame text,
    date_effet timestamp,
    date_envoi timestamp,
    date_integration timestamp,
    datecreation timestamp,
    datemaj timestamp,
    jobexecutionid bigint,
    loginmaj text,
    commentaire text,
    num integer
);

CREATE TABLE ades_journalisation_qualite (LIKE ades_journalisation);

CREATE TABLE ades_historique (
    codebss text NOT NULL,
    num integer NOT NULL,
    date_debut timestamp,
    date_fin timestamp,
    date_envoi timestamp,
    date_echec timestamp,
    date_integration timestamp,
    date_annulation timestamp,
    login text,
    nomfichier text,
    jobexecutionid bigint,
    ackexecutionid bigint,
    datemaj timestamp,
    commentaire text
);

CREATE TABLE ades_historique_qualite (LIKE ades_historique);

-- Hydroportail export: hydrometric stations, pending journal and send history.
CREATE TABLE stations_hydro (
    codestation integer NOT NULL,
    codehydro text
);

CREATE TABLE hydroportail_journalisation (
    codestation integer NOT NULL,
    typeid integer NOT NULL,
    date_effet timestamp,
    datecreation timestamp,
    datemaj timestamp,
    jobexecutionid bigint,
    loginmaj text,
    commentaire text
);

CREATE TABLE hydroportail_historique (
    codestation integer NOT NULL,
    typeid integer,
    num integer NOT NULL,
    date_debut timestamp,
    date_fin timestamp,
    date_envoi timestamp,
    login text,
    jobexecutionid bigint,
    datemaj timestamp,
    commentaire text,
    nomfichier text
);

-- Measure chronicles (piezometry raw/validated/deleted, hydrometry, rainfall), with the contributor codes.
CREATE TABLE chroniques_brutes (
    codepiezometre integer NOT NULL,
    datemesure timestamp,
    mesure float8,
    typeid integer,
    statutmesure integer,
    qualificationmesure integer,
    coderesponsablevalidation integer,
    codegestionnaire integer,
    codeproducteur integer
);

CREATE TABLE chroniques_brutes_suppr (LIKE chroniques_brutes);

CREATE TABLE chroniques (LIKE chroniques_brutes);

CREATE TABLE chroniques_hydro (
    codestation integer NOT NULL,
    datemesure timestamp,
    mesure float8,
    typeid integer,
    statutmesure integer,
    qualificationmesure integer,
    coderesponsablevalidation integer,
    codegestionnaire integer,
    codeproducteur integer
);

CREATE TABLE chroniques_hydro_suppr (LIKE chroniques_hydro);

CREATE TABLE chroniques_pluvio (
    codepluviometre integer NOT NULL,
    datemesure timestamp,
    mesure float8,
    typeid integer,
    statutmesure integer,
    qualificationmesure integer,
    coderesponsablevalidation integer,
    codegestionnaire integer,
    codeproducteur integer
);

CREATE TABLE chroniques_pluvio_suppr (LIKE chroniques_pluvio);

-- Quality: samples, operations (parser spellings longeur/ombrag) and analyses (QualityAnalysis' positional order).
CREATE TABLE prelevements (
    numprelevement integer NOT NULL,
    codequalitometre integer,
    datedebut timestamp,
    commentaire text,
    interpretationlabo text,
    codeproducteurprincipal integer,
    referenceproducteurprincipal text,
    numlaboprincipal text,
    codelaboprincipal integer,
    referencelaboprincipal text,
    accreditation text,
    codelieuprincipal text,
    codedifficulteprincipal text,
    codefractionprincipal text,
    codemethodefractionprincipal text,
    codesupportprincipal text,
    operateur text,
    representativite integer,
    coderesponsableprincipal integer,
    codeoperation integer,
    codedemande text
);

CREATE TABLE qualitometres_points_operations (
    codequalitometre integer NOT NULL,
    codeoperation integer NOT NULL,
    datedebut timestamp,
    longeur float8,
    largeurmoyenne float8,
    interpretation text,
    qualification integer,
    statut integer,
    commentaires text,
    modeconservationprincipal integer,
    modeconservationsecondaire integer,
    superficiemouillee float8,
    situationparticuliere integer,
    codepoint integer,
    codedeterminateur integer,
    codeproducteur integer,
    codepreleveur integer,
    supportbiologique integer,
    protocolebiologique integer,
    vitesse text,
    ombrag float8,
    continu text,
    commentaireresultat text,
    microprelevement text,
    saisonnalite integer,
    localisation text,
    contactproducteur integer,
    contactpreleveur integer,
    contactdeterminateur integer,
    jobexecutionid bigint,
    methodeanalyse integer,
    accreditation text,
    bancarisationautorise text,
    codecampagne integer,
    datemaj timestamp,
    loginmaj text
);

CREATE TABLE chroniques_analyses (
    codequalitometre integer NOT NULL,
    numanalyse bigint NOT NULL,
    codeprelevement integer NOT NULL,
    codeoperation integer NOT NULL,
    dateprelevement timestamp,
    dateanalyse timestamp,
    codeparametre text,
    codeunite text,
    resultat float8,
    coderemarque text,
    codesupport integer,
    localisation text,
    lq float8,
    ld float8,
    seuilsaturation float8,
    qualification text,
    statut text,
    codefraction text,
    codemethode text,
    codelabo integer,
    referencelabo text,
    numechantillon integer,
    accreditation text,
    codedifficulte text,
    commentaireanalyse text,
    commentaireresultat text,
    incertitude float8,
    codesolvant text,
    codemethodeextraction text,
    rendementextraction float8,
    volumefiltre float8,
    coderesponsable integer,
    referenceresultat text,
    jobexecutionid bigint,
    dateimport timestamp,
    datemaj timestamp,
    loginmaj text
);

-- Hydrometry chart options and IA-Eau learnings.
CREATE TABLE hydro_echelles (
    codehydro text NOT NULL,
    min_annee float8,
    max_annee float8,
    iterations_annee float8,
    grillex_annee text,
    grilley_annee text,
    type text,
    afficherdata boolean,
    debutstatistique timestamp,
    finstatistique timestamp
);

CREATE TABLE iaeau_apprentissage (
    idstation bigint NOT NULL,
    typestation integer,
    modele text,
    apprentissageid text NOT NULL,
    datedebut timestamp NOT NULL,
    datefin timestamp,
    login text,
    statut integer NOT NULL,
    parametres text,
    idmodele integer NOT NULL
);


-- Functions.

-- Name of a town from its code (communes.nom).
CREATE FUNCTION gettownname(p_codecommune text) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT nom FROM communes WHERE codecommune = p_codecommune LIMIT 1
$$;

-- Label of a code in a SANDRE code list, e.g. ('INTERVENANTS.DOMAINES', 3).
CREATE FUNCTION getsandrelabel(p_champ text, p_code integer) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT nom FROM sandre_codes WHERE champ = p_champ AND code = p_code LIMIT 1
$$;

-- 'lowwater;outsidelowwater' volumes of a forecast usage: volumeetiage if set, else the annual volume prorated on its UGE's low-water months (default June-September).
CREATE FUNCTION f_calc_volume_repartition(p_idusageprevi bigint) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT v.etiage || ';' || (v.annuel - v.etiage)
    FROM (SELECT coalesce(u.volumedemandeannuel, 0) AS annuel,
                 coalesce(u.volumeetiage,
                          coalesce(u.volumedemandeannuel, 0)
                          * ((((coalesce(extract(month FROM g.datefinetiage), 9)
                                - coalesce(extract(month FROM g.datedebutetiage), 6)) + 12) % 12) + 1) / 12) AS etiage
          FROM agri_prel_usages_previ u
                   LEFT JOIN aep_installations ai ON ai.codeinstallation = u.codeinstallation
                   LEFT JOIN aep_uge g ON g.codeuge = ai.codeuge
          WHERE u.idusageprevi = p_idusageprevi
          LIMIT 1) v
$$;

-- Specific skimming of one forecast usage: each 'ecremage' rule with id > 0 (RuleScenariosParams JSON) is applied in id order, when its criteria match the usage, to the low-water and other volumes (impacted if passed, else asked); one row per rule: idregle, total / low-water / other volumes after it, then their diffs; the last row holds the final volumes.
CREATE FUNCTION f_par_calc_ecremage(p_idexploitation bigint, p_idinstallation bigint, p_idusageprevi bigint,
                                    p_idenquete bigint, p_codeuge bigint,
                                    p_total float8, p_etiage float8, p_horsetiage float8)
RETURNS SETOF record
LANGUAGE plpgsql STABLE AS $$
DECLARE
    u record;
    r record;
    v_value float8;
    v_etiage float8;
    v_horsetiage float8;
    n_etiage float8;
    n_horsetiage float8;
BEGIN
    SELECT apup.*, prel.typeprelevement INTO u
    FROM agri_prel_usages_previ apup
             LEFT JOIN agri_prel prel ON prel.codeinstallation = apup.codeinstallation
    WHERE apup.idusageprevi = p_idusageprevi
    LIMIT 1;

    -- asked low-water volume first: the other period is the total (impacted, else asked) less it
    v_etiage := coalesce(nullif(split_part(f_calc_volume_repartition(p_idusageprevi), ';', 1), '')::float8, 0);
    v_horsetiage := coalesce(p_horsetiage, coalesce(p_total, u.volumedemandeannuel, 0) - v_etiage);
    v_etiage := coalesce(p_etiage, v_etiage);

    FOR r IN SELECT id, parametres::json AS p
             FROM agri_regles_scenarios
             WHERE typeregle = 'ecremage' AND id > 0 AND parametres IS NOT NULL
             ORDER BY id
        LOOP
            n_etiage := v_etiage;
            n_horsetiage := v_horsetiage;
            IF (r.p ->> 'culture' IS NULL OR (r.p ->> 'culture')::bigint = u.idculture)
                AND (r.p ->> 'modeIrrigation' IS NULL OR (r.p ->> 'modeIrrigation')::bigint = u.modeirrigation)
                AND (r.p ->> 'sampleType' IS NULL OR (r.p ->> 'sampleType')::bigint = u.typeprelevement)
                AND (r.p ->> 'usage' IS NULL OR (r.p ->> 'usage')::bigint = u.idusage) THEN
                -- operator 1 adds, any other subtracts; unit 1 is a percentage of each period's volume
                v_value := coalesce((r.p ->> 'value')::float8, 0)
                               * CASE WHEN (r.p ->> 'operator') = '1' THEN 1 ELSE -1 END;
                -- periode 3 leaves the low-water volume, periode 2 the outside-low-water one
                IF coalesce(r.p ->> 'periode', '1') <> '3' THEN
                    n_etiage := greatest(0, v_etiage + CASE WHEN (r.p ->> 'unit') = '1'
                                                            THEN v_etiage * v_value / 100 ELSE v_value END);
                END IF;
                IF coalesce(r.p ->> 'periode', '1') <> '2' THEN
                    n_horsetiage := greatest(0, v_horsetiage + CASE WHEN (r.p ->> 'unit') = '1'
                                                                    THEN v_horsetiage * v_value / 100 ELSE v_value END);
                END IF;
            END IF;
            RETURN QUERY SELECT r.id::integer,
                                n_etiage + n_horsetiage, n_etiage, n_horsetiage,
                                (n_etiage + n_horsetiage) - (v_etiage + v_horsetiage),
                                n_etiage - v_etiage, n_horsetiage - v_horsetiage;
            v_etiage := n_etiage;
            v_horsetiage := n_horsetiage;
        END LOOP;
END
$$;

-- Send log of mails and SMS (CmsSendLogDao); a row is found by (cmsid, dateenvoi, destinataire).
CREATE TABLE cms_envois (
    cmsid bigint NOT NULL,
    dateenvoi timestamp NOT NULL,
    destinataire text NOT NULL,
    login text,
    statut int NOT NULL,
    jobexecutionid bigint,
    codecontact bigint,
    codeerreur int,
    messageerreur text
);

-- Codifications of a contributor (CodificationContributorDao); replaced as a whole per contributor.
CREATE TABLE intervenants_codifications (
    codeintervenant integer NOT NULL,
    typecodification integer NOT NULL,
    codification text NOT NULL
);

-- Monthly ventilation of crop requirements (CulturesVentilationDao, read by AnormPARDao).
CREATE TABLE agri_cultures_ventilations (
    idculture bigint NOT NULL,
    annee integer NOT NULL,
    statut integer,
    secteurclimatique integer,
    codeuge bigint,
    mois01 float8,
    mois02 float8,
    mois03 float8,
    mois04 float8,
    mois05 float8,
    mois06 float8,
    mois07 float8,
    mois08 float8,
    mois09 float8,
    mois10 float8,
    mois11 float8,
    mois12 float8,
    besoin float8,
    besoinirrigation float8
);

-- Crop / indicator matrix referential (AnormMatriceRefDao); the unique key is the upsert's conflict target.
CREATE TABLE agri_matrice_ref (
    cid bigint NOT NULL,
    departement text NOT NULL,
    type_succession integer NOT NULL,
    mcid integer NOT NULL,
    iid integer NOT NULL,
    valeur float8,
    UNIQUE (cid, departement, type_succession, mcid, iid)
);

-- Locations (towns) of an installation, used by AnormLocationInstLinkDao
CREATE TABLE inst_localisations (
  codeinstallation int NOT NULL,
  codecommune text NOT NULL
);
