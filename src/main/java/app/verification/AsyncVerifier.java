/*
 * Runs document verification checks on an executor and gathers their outcomes in one
 * VerificationResults. verifyDocument parses security infos from data group 14, reads the data
 * group hashes from the SOD, and asks an ActiveAuthVerifier which checks apply. Depending on the
 * ChipAccessOptions flags, it then starts an active authentication task, a chip authentication
 * task, and a pair of certificate and hash tasks. Each task calls back into this class, which
 * passes the real work to the wrapped DocumentVerifier. The task fields keep the latest task of
 * each kind, and awaitTasks must finish before the shared results are read; verifyDocument does
 * this itself before it builds the status.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class AsyncVerifier implements DocumentVerifier {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");
    /**
     * Shared by every instance. A cached pool reuses idle threads and creates new ones when all
     * are busy.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private DocumentVerifier delegate;
    private Executor executor;
    /**
     * Records which protocols apply for the data groups seen, and builds the active authentication
     * config that is paired with the caller's challenge and response.
     */
    private ActiveAuthVerifier planner;

    /**
     * Each field holds the last task started of its kind and stays null until the matching start
     * method runs. A later start call replaces the field, so awaitTasks no longer waits on a task
     * started earlier.
     */
    private FutureTask<Boolean> activeAuthTask;
    private FutureTask<Boolean> chipAuthTask;
    private FutureTask<Void> dscTask;
    private FutureTask<Void> hashTask;

    public AsyncVerifier(DocumentVerifier delegate) {
        this(delegate, null);
    }

    /**
     * Only this constructor takes an executor, and the public one passes null, so instances
     * created from outside always run their tasks on DEFAULT_EXECUTOR.
     */
    private AsyncVerifier(final DocumentVerifier delegate, final Executor executor) {
        this.delegate = delegate;
        if (executor == null) {
            this.executor = DEFAULT_EXECUTOR;
        } else {
            this.executor = executor;
        }
        this.planner = new ActiveAuthVerifier();
    }

    /**
     * Keeps the entries of dataGroups whose key is in groupNumbers, in key order in a new TreeMap;
     * numbers with no entry are skipped, and a repeated number gives one key. For example, keys
     * {1, 2, 14} with numbers {14, 1, 15} give {1, 14}. The byte arrays themselves are shared with
     * the input map.
     */
    private static Map<Integer, byte[]> filterDataGroups(final Map<Integer, byte[]> dataGroups, Collection<Integer> groupNumbers) {
        Map<Integer, byte[]> filteredDataGroups = new TreeMap<>();
        for (Integer fid : groupNumbers) {
            byte[] dataGroup = dataGroups.get(fid);
            if (dataGroup == null) {
                continue;
            }
            filteredDataGroups.put(fid, dataGroup);
        }
        return filteredDataGroups;
    }

    /**
     * The delegating methods are what the tasks call, so the delegate's work runs on executor
     * threads rather than on the caller's.
     */
    @Override
    public X509Certificate lookupCertificate(org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        return delegate.lookupCertificate(dataLookup, status);
    }

    /**
     * Starts a task to perform the chip authentication.
     */
    public Future<Boolean> startChipAuthVerification(final DocumentType documentType, CAResult result, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, final byte[] terminalPrivateKey, final VerificationResults results) {
        // The task is kept in chipAuthTask so awaitTasks can wait on it; the returned Future is
        // the same object, so a caller may also wait on this one task alone.
        this.chipAuthTask = new FutureTask<>(new ChipAuthTask(documentType, result, securityInfos, terminalPrivateKey, results));
        executor.execute(this.chipAuthTask);

        return this.chipAuthTask;
    }

    @Override
    public VerificationStatus verifyDocument(final DocumentType documentType, final ChipAccessOptions options, final Object source, final Map<Integer, byte[]> dataGroups, final org.jmrtd.lds.SODFile dataLookup, final ActiveAuthenticationResult aaResult, final CAResult caResult) {
        // One results object is shared by the planner and by every task started below, and each
        // records its outcome in it.
        VerificationResults results = new VerificationResults();

        // Collect the security infos from EF.DG14
        List<org.jmrtd.lds.SecurityInfo> securityInfos = new ArrayList<>();
        Integer dataGroup14 = 14;
        byte[] ciphertext = dataGroups.get(dataGroup14);
        // A missing data group 14 leaves securityInfos empty. A parse failure is logged and also
        // leaves it empty, because the exception comes before addAll; verification goes on either
        // way.
        if (ciphertext != null) {
            try {
                securityInfos.addAll(new org.jmrtd.lds.icao.DG14File(new ByteArrayInputStream(ciphertext)).getSecurityInfos());
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Could not create data group 14", e);
            }
        }

        // SOD hashes keyed by data group number. With no SOD the map stays empty, and the hash
        // task receives an empty map.
        Map<Integer, byte[]> encodedDataGroups = new TreeMap<Integer, byte[]>();
        if (dataLookup != null) {
            encodedDataGroups.putAll(dataLookup.getDataGroupHashes());
        }

        // Must run before the checks below: isActiveAuthPresent and isChipAuthPresent read what
        // this call records, based on the groups the SOD lists, the groups actually read and the
        // security infos.
        planner.verifyChipAuth(documentType, encodedDataGroups.keySet(), dataGroups.keySet(), securityInfos, results);

        if (options.isEacTa() && results.isActiveAuthPresent()) {
            AAConfig proposal = planner.createConfig(documentType, dataGroups, securityInfos);
            // Pairs the planner's config with the challenge and response the caller captured. With
            // no aaResult the task still starts, with a null result.
            ActiveAuthenticationResult aaRes = aaResult  != null ? new ActiveAuthenticationResult(proposal, aaResult.getChallenge(), aaResult.getResponse()) : null;
            startActiveAuthVerification(documentType, aaRes, results);
        }

        if (options.isPace() && results.isChipAuthPresent()) {
            // The byte array passed is the raw data group 14 content, or null when that group was
            // not read.
            startChipAuthVerification(documentType, caResult, securityInfos, dataGroups.get(dataGroup14), results);
        }

        if (options.isBac()) {
            // The certificate and hash tasks get the SOD hash map together with the numbers of the
            // data groups actually read.
            startDataGroupVerification(dataLookup, encodedDataGroups, dataGroups.keySet(), results);
        }

        // Blocks until every started task ends, so all writes to results are done before the
        // status is built; FutureTask.get also makes those writes visible to this thread.
        awaitTasks();

        return results.buildStatus();
    }

    /**
     * Wait until all verification tasks have been completed.
     */
    public void awaitTasks() {
        // Waits on each task in turn and skips tasks never started. A failed or cancelled task is
        // logged at WARNING and does not stop the waits on the others; an interrupt of the waiting
        // thread is logged and kept, so the waits left end at once. Tasks left from an earlier run
        // are still non-null, and get on them returns at once.
        if (activeAuthTask != null) {
            try {
                this.activeAuthTask.get();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception during AA verification task", ex);
                if (ex instanceof InterruptedException) { Thread.currentThread().interrupt(); }
            }
        }
        
        if (chipAuthTask != null) {
            try {
                this.chipAuthTask.get();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception during EACCA verification task", ex);
                if (ex instanceof InterruptedException) { Thread.currentThread().interrupt(); }
            }
        }

        if (dscTask != null) {
            try {
                this.dscTask.get();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception during DSCS verification task", ex);
                if (ex instanceof InterruptedException) { Thread.currentThread().interrupt(); }
            }
        }

        if (hashTask != null) {
            try {
                this.hashTask.get();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception during HT verification task", ex);
                if (ex instanceof InterruptedException) { Thread.currentThread().interrupt(); }
            }
        }
    }

    @Override
    public void storeCertificate(X509Certificate certificate, org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        delegate.storeCertificate(certificate, dataLookup, status);
    }

    @Override
    public void storeDataGroups(Map<Integer, byte[]> dataGroups, org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        delegate.storeDataGroups(dataGroups, dataLookup, status);
    }

    public void startDataGroupVerification(final org.jmrtd.lds.SODFile dataLookup, final Map<Integer, byte[]> dataGroups, Collection<Integer> groupNumbers, final VerificationResults results) {
        // The certificate and hash tasks are independent, may run at the same time, and both write
        // to the same results.
        this.dscTask = new FutureTask<>(new CertificateTask(dataLookup, results));
        executor.execute(this.dscTask);

        this.hashTask = new FutureTask<>(new HashTask(dataLookup, dataGroups, groupNumbers, results));
        executor.execute(this.hashTask);
    }

    @Override
    public boolean verifyActiveAuth(final DocumentType documentType, final ActiveAuthenticationResult result, final VerificationResults status) {
        return delegate.verifyActiveAuth(documentType, result, status);
    }

    @Override
    public boolean verifyChipAuth(final DocumentType documentType, final CAResult result, final byte[] privateKey, final VerificationResults status) {
        return delegate.verifyChipAuth(documentType, result, privateKey, status);
    }

    @Override
    public boolean verifyAccessProtocol(org.jmrtd.lds.CardSecurityFile ldsData, org.jmrtd.protocol.PACECAMResult protocolResult, VerificationResults results) {
        return delegate.verifyAccessProtocol(ldsData, protocolResult, results);
    }

    /**
     * Starts a task to perform the active authentication.
     */
    public Future<Boolean> startActiveAuthVerification(final DocumentType documentType, final ActiveAuthenticationResult result, final VerificationResults results) {
        this.activeAuthTask = new FutureTask<>(new ActiveAuthTask(documentType, result, results));
        executor.execute(this.activeAuthTask);
        return this.activeAuthTask;
    }

    /**
     * An inner class, so it can call the outer verifyActiveAuth, which hands off to the delegate;
     * the Boolean it returns becomes the Future's value.
     */
    private class ActiveAuthTask implements Callable {

        private DocumentType documentType;
        private ActiveAuthenticationResult aaResult;
        private VerificationResults results;

        ActiveAuthTask(final DocumentType documentType, final ActiveAuthenticationResult result, final VerificationResults results) {
            this.documentType = documentType;
            this.aaResult = result;
            this.results = results;
        }

        public Boolean runActiveAuth() {
            return verifyActiveAuth(this.documentType, this.aaResult, this.results);
        }

        @Override
        public Object call() {
            return runActiveAuth();
        }
    }

    private class ChipAuthTask implements Callable {

        private DocumentType documentType;
        private CAResult caResult;
        private byte[] caData;
        private VerificationResults results;

        ChipAuthTask(final DocumentType documentType, final CAResult result, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, final byte[] data, final VerificationResults results) {
            this.documentType = documentType;
            this.caResult = result;
            this.caData = data;
            this.results = results;
        }

        public Boolean runChipAuth() {
            return verifyChipAuth(this.documentType, this.caResult, this.caData, this.results);
        }

        @Override
        public Object call() {
            return runChipAuth();
        }
    }

    /**
     * Looks up the signer certificate and then stores it, in that order within one task. A null
     * from lookupCertificate is passed on as is to storeCertificate.
     */
    private class CertificateTask implements Callable {

        private org.jmrtd.lds.SODFile documentData;
        private VerificationResults results;

        CertificateTask(final org.jmrtd.lds.SODFile documentData, final VerificationResults results) {
            this.documentData = documentData;
            this.results = results;
        }

        public Void runCertificateVerification() {
            X509Certificate cert = lookupCertificate(this.documentData, this.results);
            storeCertificate(cert, this.documentData, this.results);
            return null;
        }
        
        @Override
        public Object call() {
            return runCertificateVerification();
        }
    }

    /**
     * Narrows the hash map to the data groups that were read before calling storeDataGroups, so
     * groups that the SOD lists but were not read are left out.
     */
    private class HashTask implements Callable {

        private org.jmrtd.lds.SODFile documentData;
        private Map<Integer, byte[]> dataGroups;
        private Collection<Integer> groupNumbers;
        private VerificationResults results;

        HashTask(final org.jmrtd.lds.SODFile documentData, final Map<Integer, byte[]> dataGroups, Collection<Integer> groupNumbers, final VerificationResults results) {
            this.documentData = documentData;
            this.dataGroups = dataGroups;
            this.groupNumbers = groupNumbers;
            this.results = results;
        }

        public Void runHashVerification() {
            Map<Integer, byte[]> filteredDataGroups = filterDataGroups(this.dataGroups, groupNumbers);
            storeDataGroups(filteredDataGroups, documentData, results);
            return null;
        }

        @Override
        public Object call() {
            return runHashVerification();
        }
    }

}
